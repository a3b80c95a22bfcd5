// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.ItemMaterials, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;

import net.minecraft.resources.Identifier;

/** Materials for items drawn as Flywheel instances. */
public final class ItemMaterials {
    private ItemMaterials() {
    }

    public static SimpleMaterial.Builder cutoutBuilder(boolean backfaceCulling) {
        return SimpleMaterial.builder().cutout(CutoutShaders.ONE_TENTH).backfaceCulling(backfaceCulling);
    }

    public static Material cutout(Identifier texture, boolean backfaceCulling) {
        return cutoutBuilder(backfaceCulling).texture(texture).build();
    }

    public static Material translucent(Identifier texture) {
        return SimpleMaterial.builder().texture(texture).transparency(Transparency.TRANSLUCENT).build();
    }

    /** One OBJ group of the mesh as a model with the material. */
    public static Model part(HFRWavefrontObject mesh, int part, Material material) {
        return MeshPart.obj(mesh.groups[part], mesh.smoothing(), material).model();
    }
}
