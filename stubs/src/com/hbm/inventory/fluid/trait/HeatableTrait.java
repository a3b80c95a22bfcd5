// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.HeatableTrait, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;

/** Heating a fluid in steps: each step takes {@code heat} to turn {@code consumed} mB into {@code produced} mB of {@code product}. */
public final class HeatableTrait implements FluidTrait {
    public enum Mode { BOILER, HEATEXCHANGER, PWR, ICF, PA }

    public record Step(int heat, int consumed, Supplier<? extends Fluid> productSupplier, int produced) {
        public Fluid product() {
            return productSupplier.get();
        }
    }

    private final List<Step> steps;
    private final Map<Mode, Double> efficiency;

    private HeatableTrait(List<Step> steps, Map<Mode, Double> efficiency) {
        this.steps = steps;
        this.efficiency = efficiency;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Step first() {
        return steps.isEmpty() ? null : steps.get(0);
    }

    public double efficiency(Mode mode) {
        return efficiency.getOrDefault(mode, 0D);
    }

    @Override
    public void describeDetails(Consumer<Component> info) {
        for (Mode mode : Mode.values()) {
            double value = efficiency(mode);
            if (value > 0) info.accept(Component.literal(mode.name() + ": " + (int) (value * 100) + "%"));
        }
    }

    public static final class Builder {
        private final List<Step> steps = new ArrayList<>();
        private final Map<Mode, Double> efficiency = new EnumMap<>(Mode.class);

        public Builder step(int heat, int consumed, Supplier<? extends Fluid> product, int produced) {
            steps.add(new Step(heat, consumed, product, produced));
            return this;
        }

        public Builder efficiency(Mode mode, double value) {
            efficiency.put(mode, value);
            return this;
        }

        public HeatableTrait build() {
            return new HeatableTrait(List.copyOf(steps), new EnumMap<>(efficiency));
        }
    }
}
