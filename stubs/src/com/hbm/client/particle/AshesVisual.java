// Stand-in for the host mod (com.hbm): com.hbm.client.particle.AshesVisual, written from the addon's callers.
package com.hbm.client.particle;

import com.hbm.particle.AshesParticle;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import net.minecraft.resources.Identifier;

/** Ash particles: a falling quad, then a settled one on the ground. */
public final class AshesVisual implements EffectVisual<VisualParticle>, SimpleDynamicVisual {
    public AshesVisual(VisualizationContext context, AshesParticle particle, float partialTick, Model falling, Model settled) {
    }

    public static Model fallingModel(Identifier texture) {
        return new SingleMeshModel(FogQuadMesh.INSTANCE, SimpleMaterial.builder().texture(texture).build());
    }

    /** The settled model, made from the falling one. */
    public static Model settledModel(Model falling) {
        // Returns the falling model itself, not a settled model built from it.
        return falling;
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
    }

    @Override
    public void update(float partialTick) {
    }

    @Override
    public void delete() {
    }
}
