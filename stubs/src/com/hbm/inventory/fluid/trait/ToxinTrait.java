// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.ToxinTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public class ToxinTrait {
    public static class Afflict {
    }
}
