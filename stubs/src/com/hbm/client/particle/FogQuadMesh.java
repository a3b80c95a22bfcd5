// Stand-in for the host mod (com.hbm): com.hbm.client.particle.FogQuadMesh, written from the addon's callers.
package com.hbm.client.particle;

import dev.engine_room.flywheel.api.model.Mesh;

/** The unit quad particles are drawn with. */
public final class FogQuadMesh implements Mesh {
    public static final FogQuadMesh INSTANCE = new FogQuadMesh();

    private FogQuadMesh() {
    }
}
