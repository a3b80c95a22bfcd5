// Stand-in for Flywheel: dev.engine_room.flywheel.lib.model.ModelUtil, written from the addon's callers.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.model.Model;

import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.jspecify.annotations.Nullable;

public final class ModelUtil {
    private ModelUtil() {
    }

    /** Rebuilds a buffered model, choosing each mesh's material from its render type (fork API). */
    public static Model buildModel(Model source, Function<RenderType, Material> materials) {
        return source;
    }

    /**
     * Always null in this stub; Flywheel's gives a material for the render types it knows.
     */
    public static @Nullable Material getMaterial(RenderType renderType) {
        return null;
    }

    public static @Nullable Material getItemMaterial(RenderType renderType, boolean blocksAtlas) {
        return null;
    }
}
