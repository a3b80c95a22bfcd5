// Stand-in for the host mod (com.hbm): com.hbm.client.particle.QuadParticleVisual, written from the addon's callers.
package com.hbm.client.particle;

import com.hbm.particle.QuadParticle;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

/**
 * A camera-facing quad particle drawn as one InstanceParticle. Mixin target: writeFrame calls
 * QuadParticle.interpX.
 */
public class QuadParticleVisual<P extends Particle & QuadParticle & VisualParticle> implements EffectVisual<P>, SimpleDynamicVisual {
    private final Particle particle;
    private final InstanceParticle instance;

    public QuadParticleVisual(VisualizationContext context, P particle, Model model, float partialTick) {
        this.particle = particle;
        this.instance = context.instancerProvider().instancer(InstanceParticle.TYPE, model).createInstance();
        writeFrame(partialTick);
    }

    /** A lit model of the textured particle quad. */
    public static Model texturedLitModel(Identifier texture) {
        return new SingleMeshModel(FogQuadMesh.INSTANCE, SimpleMaterial.builder().texture(texture).useLight(true).build());
    }

    private void writeFrame(float partialTick) {
        QuadParticle quad = (QuadParticle) particle;
        float x = (float) quad.interpX(partialTick);
        // Writes only the interpolated x, with y and z left at zero and no size, UV, colour or
        // light, unlike the host's visual.
        instance.position(x, 0F, 0F).setChanged();
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        writeFrame(context.partialTick());
    }

    @Override
    public void update(float partialTick) {
    }

    @Override
    public void delete() {
        instance.delete();
    }
}
