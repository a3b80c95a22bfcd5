// Stand-in for the host mod (com.hbm): com.hbm.client.particle.ParticleModels, written from the addon's callers.
package com.hbm.client.particle;

import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;

/** Shared particle quad models. */
public final class ParticleModels {
    public static final Model UNLIT = new SingleMeshModel(FogQuadMesh.INSTANCE, SimpleMaterial.builder().useLight(false).build());
    public static final Model ADDITIVE = new SingleMeshModel(FogQuadMesh.INSTANCE, SimpleMaterial.builder().useLight(false)
            .transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE).writeMask(WriteMask.COLOR).build());

    private ParticleModels() {
    }
}
