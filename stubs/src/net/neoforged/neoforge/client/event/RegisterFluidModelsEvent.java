// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterFluidModelsEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class RegisterFluidModelsEvent extends Event {
    /**
     * Ignores the model here, where NeoForge registers it for the fluids.
     */
    public void register(FluidModel.Unbaked model, Fluid... fluids) {
    }
}
