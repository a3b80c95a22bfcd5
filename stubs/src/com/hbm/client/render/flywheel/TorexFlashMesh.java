// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.TorexFlashMesh, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.model.Mesh;

/** The mushroom cloud flash quad. */
public final class TorexFlashMesh implements Mesh {
    public static final TorexFlashMesh INSTANCE = new TorexFlashMesh();

    private TorexFlashMesh() {
    }
}
