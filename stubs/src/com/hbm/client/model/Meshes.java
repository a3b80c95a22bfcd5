// Stand-in for the host mod (com.hbm): com.hbm.client.model.Meshes, written from the addon's callers.
package com.hbm.client.model;

import com.hbm.render.loader.HFRWavefrontObject;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class Meshes {
    private Meshes() {
    }

    /** The OBJ mesh at the given location, cached until the next resource reload. */
    public static HFRWavefrontObject load(Identifier location) {
        // Builds a new mesh with no groups on every call and caches nothing, where the host's
        // loader gives the OBJ mesh read from the location.
        return new HFRWavefrontObject(String.valueOf(location), List.of());
    }

    /** A copy of the mesh drawn with flat (per-face) normals. */
    public static HFRWavefrontObject flatShaded(HFRWavefrontObject mesh) {
        // Gives back the same mesh unchanged, where the host's method returns a flat-shaded copy.
        return mesh;
    }
}
