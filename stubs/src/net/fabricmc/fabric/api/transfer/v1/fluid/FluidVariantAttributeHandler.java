// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributeHandler, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** What a fluid is like, asked by variant; the defaults describe a water-like fluid. */
public interface FluidVariantAttributeHandler {
    /** The name of the fluid's block ("block.namespace.path"). */
    default Component getName(FluidVariant fluidVariant) {
        // Keyed by the fluid's id here; Fabric uses the name of the fluid's block, which differs
        // when their ids differ.
        Identifier id = BuiltInRegistries.FLUID.getKey(fluidVariant.getFluid());
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    /** In kelvin. */
    default int getTemperature(FluidVariant fluidVariant) {
        return 300;
    }

    default int getViscosity(FluidVariant fluidVariant, @Nullable Level level) {
        return 1000;
    }

    default boolean isLighterThanAir(FluidVariant fluidVariant) {
        return false;
    }
}
