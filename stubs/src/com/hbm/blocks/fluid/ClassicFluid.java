// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.ClassicFluid, written from the addon's callers.
package com.hbm.blocks.fluid;

public class ClassicFluid {
    public static class Pair {
    }
    public static class Physics {
    }
    public static class Spec {
    }
}
