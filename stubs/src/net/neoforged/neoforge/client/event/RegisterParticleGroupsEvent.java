// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class RegisterParticleGroupsEvent extends Event {
    /**
     * Ignores the factory here, where NeoForge registers the group for that render type.
     */
    public void register(ParticleRenderType renderType, Function<ParticleEngine, ParticleGroup<?>> factory) {
    }
}
