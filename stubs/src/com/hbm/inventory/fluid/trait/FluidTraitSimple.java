// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.FluidTraitSimple, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

/** The flag traits that carry no data. */
public final class FluidTraitSimple {
    private FluidTraitSimple() {
    }

    public static final class FT_Gaseous implements FluidTrait {
        public static final FT_Gaseous INSTANCE = new FT_Gaseous();
    }

    public static final class FT_Liquid implements FluidTrait {
        public static final FT_Liquid INSTANCE = new FT_Liquid();
    }

    public static final class FT_Amat implements FluidTrait {
        public static final FT_Amat INSTANCE = new FT_Amat();
    }

    public static final class FT_Viscous implements FluidTrait {
        public static final FT_Viscous INSTANCE = new FT_Viscous();
    }

    public static final class FT_Delicious implements FluidTrait {
        public static final FT_Delicious INSTANCE = new FT_Delicious();
    }
}
