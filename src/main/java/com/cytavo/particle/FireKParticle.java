/*
 * Sets up a short-lived fire particle that spawns near the given point and draws with the shared
 * fire model. Position jitter, scale and lifetime are all rolled once, in the constructor.
 */
package com.cytavo.particle;

import com.cytavo.client.particle.CursedQuadParticle;
import com.cytavo.client.render.CursedParticleRenderers;

import dev.engine_room.flywheel.api.model.Model;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;

/** Short-lived fire particle with a slightly jittered spawn position and randomized size and lifetime. */
public final class FireKParticle extends CursedQuadParticle {
    /**
     * One shared instance is returned by every particle of this class, so they all report the same
     * render group.
     */
    public static final ParticleRenderType GROUP = new ParticleRenderType("cytavo:fire_k", "LFF");

    public FireKParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        // nextFloat is in [0, 1), so sizeRand lies in [1.0, 2.0) and the scale set below lies in
        // [0.08, 0.16).
        float sizeRand = (this.random.nextFloat() * 0.5f + 0.5f) * 2.0f;
        // Each difference of two nextFloat values lies in (-1, 1) and clusters near zero, so each
        // axis moves by less than 0.05.
        this.setPos(
                x + (this.random.nextFloat() - this.random.nextFloat()) * 0.05f,
                y + (this.random.nextFloat() - this.random.nextFloat()) * 0.05f,
                z + (this.random.nextFloat() - this.random.nextFloat()) * 0.05f);
        this.scale = sizeRand * 0.08f;
        // The divisor lies in [0.2, 1.0), which gives a lifetime of 12 to 44 ticks. For example,
        // 0.5 gives 8 / 0.6 = 13.3, which truncates to 13, plus 4 = 17.
        this.lifetime = (int)(8.0 / (this.random.nextDouble() * 0.8 + 0.2)) + 4;
        // Turns off block collision for this particle.
        this.hasPhysics = false;
    }

    @Override
    public ParticleRenderType getGroup() {
        return GROUP;
    }

    @Override
    protected Model retainedModel() {
        return CursedParticleRenderers.fireModel();
    }
}
