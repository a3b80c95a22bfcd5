// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.NeoForgeClassicFluid, written from the addon's callers.
package com.hbm.blocks.fluid;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidType;

/** The NeoForge forms of a {@link ClassicFluid}: the same fluid, with its NeoForge fluid type. */
public final class NeoForgeClassicFluid {
    private NeoForgeClassicFluid() {
    }

    public static class Source extends ClassicFluid.Source {
        private final Supplier<? extends FluidType> type;

        public Source(ClassicFluid.Spec spec, Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing,
                      Supplier<? extends FluidType> type) {
            super(spec, source, flowing);
            this.type = type;
        }

        @Override
        public FluidType getFluidType() {
            return type.get();
        }
    }

    public static class Flowing extends ClassicFluid.Flowing {
        private final Supplier<? extends FluidType> type;

        public Flowing(ClassicFluid.Spec spec, Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing,
                       Supplier<? extends FluidType> type) {
            super(spec, source, flowing);
            this.type = type;
        }

        @Override
        public FluidType getFluidType() {
            return type.get();
        }
    }
}
