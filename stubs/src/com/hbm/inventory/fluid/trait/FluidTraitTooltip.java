// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.trait.FluidTraitTooltip, written from the addon's callers.
package com.hbm.inventory.fluid.trait;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;

public final class FluidTraitTooltip {
    private FluidTraitTooltip() {
    }

    /** Every trait's summary then details, in {@link FluidTraitRegistry#kinds()} order. */
    public static void describe(Fluid fluid, Consumer<Component> lines) {
        NTMFluidProperty property = NTMFluidProperties.get(fluid);
        if (property == null) return;
        for (Class<? extends FluidTrait> kind : FluidTraitRegistry.kinds()) {
            FluidTrait trait = property.getTrait(kind);
            if (trait == null) continue;
            trait.describe(lines);
            trait.describeDetails(lines);
        }
    }
}
