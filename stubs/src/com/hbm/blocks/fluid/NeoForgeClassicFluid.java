// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.NeoForgeClassicFluid, written from the addon's callers.
package com.hbm.blocks.fluid;

public class NeoForgeClassicFluid {
    public static class Flowing {
    }
    public static class Source {
    }
}
