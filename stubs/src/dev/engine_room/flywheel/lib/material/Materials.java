// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.Materials, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;

public final class Materials {
    public static final Material CUTOUT = SimpleMaterial.builder().build();
    /**
     * The stub builder drops backfaceCulling(false), so only identity tells this from CUTOUT;
     * Flywheel's disables culling.
     */
    public static final Material CUTOUT_NO_CULL = SimpleMaterial.builder().backfaceCulling(false).build();
    /** Cutout for clipped (sliding) instances (fork API). */
    public static final Material CUTOUT_CLIP_SLAB = SimpleMaterial.builder().build();
    public static final Material TRANSLUCENT = SimpleMaterial.builder().transparency(Transparency.TRANSLUCENT).build();
    public static final Material GLINT = SimpleMaterial.builder().transparency(Transparency.GLINT).build();

    private Materials() {
    }
}
