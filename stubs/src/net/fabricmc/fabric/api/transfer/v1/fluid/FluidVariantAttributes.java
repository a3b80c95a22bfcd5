// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;

/** The attribute handlers of fluids; a fluid without one answers with the handler's defaults. */
public final class FluidVariantAttributes {
    private static final FluidVariantAttributeHandler DEFAULT = new FluidVariantAttributeHandler() {
    };
    private static final Map<Fluid, FluidVariantAttributeHandler> HANDLERS = new ConcurrentHashMap<>();

    private FluidVariantAttributes() {
    }

    /** Registers the fluid's handler; a fluid has at most one. */
    public static void register(Fluid fluid, FluidVariantAttributeHandler handler) {
        if (HANDLERS.putIfAbsent(fluid, handler) != null) {
            throw new IllegalArgumentException("Fluid already has an attribute handler: " + fluid);
        }
    }

    private static FluidVariantAttributeHandler handler(FluidVariant variant) {
        return HANDLERS.getOrDefault(variant.getFluid(), DEFAULT);
    }

    public static Component getName(FluidVariant variant) {
        return handler(variant).getName(variant);
    }

    /** In kelvin. */
    public static int getTemperature(FluidVariant variant) {
        return handler(variant).getTemperature(variant);
    }
}
