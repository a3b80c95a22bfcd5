/*
 * Extends the lava particle base and passes the vanilla cloud particle type as its fifth
 * constructor argument. It also returns its own render group and the fire-lava model.
 */
package com.cytavo.particle;

import com.cytavo.client.render.CursedParticleRenderers;

import dev.engine_room.flywheel.api.model.Model;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.ParticleTypes;

/** {@link CursedLavaParticle} variant that emits cloud particles and renders with the fire-lava model. */
public final class FireLavaKParticle extends CursedLavaParticle {
    /**
     * One shared instance is returned by every particle of this class, so they all report the same
     * render group.
     */
    public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:fire_lava_k", "LFK");

    public FireLavaKParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, ParticleTypes.CLOUD);
    }

    @Override
    public ParticleRenderType getGroup() {
        return GROUP;
    }

    @Override
    protected Model retainedModel() {
        return CursedParticleRenderers.fireLavaModel();
    }
}
