// Stand-in for Fabric: net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.material.Fluid;

/** Client only. */
public final class FluidRenderingRegistry {
    private FluidRenderingRegistry() {
    }

    /**
     * This stub stores nothing, unlike Fabric, which keeps the model for the fluid.
     */
    public static void register(Fluid fluid, FluidModel.Unbaked model) {
    }
}
