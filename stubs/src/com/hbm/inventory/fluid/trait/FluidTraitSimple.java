// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.FluidTraitSimple, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

public class FluidTraitSimple {
    public static class FT_Amat {
    }
    public static class FT_Delicious {
    }
    public static class FT_Gaseous {
    }
    public static class FT_Liquid {
    }
    public static class FT_Viscous {
    }
}
