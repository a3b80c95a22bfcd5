// Stand-in for the host mod (com.hbm): com.hbm.client.render.BeamRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.entity.projectile.BulletBeamBaseEntity;
import com.cytavo.client.AMRifleBeamColorState;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** Draws beam bullets. Mixin target (extractRenderState). */
public class BeamRenderer extends EntityRenderer<BulletBeamBaseEntity, BeamRenderer.State> {
    public BeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BulletBeamBaseEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
    }

    /** The beam's render state; the addon's mixin adds the beam hue (plain bodies here). */
    public static class State extends EntityRenderState implements AMRifleBeamColorState {
        @Override
        public double cytavo$beamHue() {
            return 0D;
        }

        @Override
        public void cytavo$beamHue(double value) {
        }
    }
}
