// Stand-in for the host mod (com.hbm): com.hbm.particle.QuadParticleGroup, written from the addon's callers.
package com.hbm.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

/** The particle group of quad particles drawn with one render type (client only). */
public class QuadParticleGroup extends ParticleGroup<Particle> {
    private final RenderType renderType;

    public QuadParticleGroup(ParticleEngine engine, RenderType renderType) {
        super(engine);
        this.renderType = renderType;
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
        return null;
    }
}
