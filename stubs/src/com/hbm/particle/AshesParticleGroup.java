// Stand-in for the host mod (com.hbm): com.hbm.particle.AshesParticleGroup, written from the addon's callers.
package com.hbm.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.resources.Identifier;

/** The particle group of ash flakes with one texture (client only). */
public class AshesParticleGroup extends ParticleGroup<AshesParticle> {
    private final Identifier texture;

    public AshesParticleGroup(ParticleEngine engine, Identifier texture) {
        super(engine);
        this.texture = texture;
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
        return null;
    }
}
