// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.CoolableTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;

/** Cooling a fluid: {@code consumed} mB of it turn into {@code produced} mB of {@code product}, releasing {@code heat}. */
public final class CoolableTrait implements FluidTrait {
    public enum Mode { TURBINE, HEATEXCHANGER }

    private final Supplier<? extends Fluid> product;
    private final int consumed;
    private final int produced;
    private final int heat;
    private final Map<Mode, Double> efficiency;

    private CoolableTrait(Supplier<? extends Fluid> product, int consumed, int produced, int heat, Map<Mode, Double> efficiency) {
        this.product = product;
        this.consumed = consumed;
        this.produced = produced;
        this.heat = heat;
        this.efficiency = efficiency;
    }

    public static Builder builder(Supplier<? extends Fluid> product, int consumed, int produced, int heat) {
        return new Builder(product, consumed, produced, heat);
    }

    public Fluid product() {
        return product.get();
    }

    public int consumed() {
        return consumed;
    }

    public int produced() {
        return produced;
    }

    public int heat() {
        return heat;
    }

    /** 0 for a mode the fluid can't be cooled in. */
    public double efficiency(Mode mode) {
        return efficiency.getOrDefault(mode, 0D);
    }

    public static final class Builder {
        private final Supplier<? extends Fluid> product;
        private final int consumed;
        private final int produced;
        private final int heat;
        private final Map<Mode, Double> efficiency = new EnumMap<>(Mode.class);

        private Builder(Supplier<? extends Fluid> product, int consumed, int produced, int heat) {
            this.product = product;
            this.consumed = consumed;
            this.produced = produced;
            this.heat = heat;
        }

        public Builder efficiency(Mode mode, double value) {
            efficiency.put(mode, value);
            return this;
        }

        public CoolableTrait build() {
            return new CoolableTrait(product, consumed, produced, heat, new EnumMap<>(efficiency));
        }
    }
}
