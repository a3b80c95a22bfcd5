// Stand-in for Fabric: net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;

/** Client only. */
public final class ParticleGroupRegistry {
    private ParticleGroupRegistry() {
    }

    /**
     * Both arguments are ignored in this stub, so the group is never registered, unlike Fabric,
     * which keeps the factory for the render type.
     */
    public static void register(ParticleRenderType renderType, Function<ParticleEngine, ParticleGroup<?>> factory) {
    }
}
