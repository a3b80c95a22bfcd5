// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.HeatableTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public class HeatableTrait {
    public static class Mode {
    }
    public static class Step {
    }
}
