// Stand-in for the host mod (com.hbm): com.hbm.render.loader.ObjMeshCache, written from the addon's callers.
package com.hbm.render.loader;

import net.minecraft.resources.Identifier;

/** The reload listener that drops loaded OBJ meshes on a resource reload. */
public final class ObjMeshCache {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("hbm", "obj_mesh_cache");

    private ObjMeshCache() {
    }
}
