// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.LightBounds, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.SectionTrackedVisual;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/** Light-section tracking for visuals. */
public final class LightBounds {
    private LightBounds() {
    }

    /**
     * Hands the sections around the bounds to the collector when they differ from the previous
     * bounds; returns the bounds to pass next time.
     */
    public static @Nullable AABB sections(SectionTrackedVisual.@Nullable SectionCollector collector, AABB bounds, @Nullable AABB previous) {
        // This stub never calls the collector and just hands the bounds back, whether or not they
        // differ from the previous ones.
        return bounds;
    }

    /** World box of a model drawn with the pose relative to the origin block. */
    public static AABB lightBounds(Model model, Matrix4fc pose, BlockPos origin) {
        // This stub ignores the model and the pose and gives only the origin block's box.
        return new AABB(origin);
    }

    /** World box of one OBJ group drawn with the pose at the block. */
    public static AABB of(HFRWavefrontObject mesh, String group, Matrix4fc pose, BlockPos pos) {
        return new AABB(pos);
    }
}
