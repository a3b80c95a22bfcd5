// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.BeamVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.render.util.BeamPronter;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Matrix4fc;

/** A BeamPronter beam drawn with Flywheel instances anchored at a block. */
public final class BeamVisual {
    public BeamVisual(VisualizationContext context, Level level, BlockPos anchor, boolean lit, int layers, int width,
            boolean additive) {
    }

    /** Draws from the pose origin to (x, y, z) in pose space. */
    public void update(Matrix4fc pose, double x, double y, double z, BeamPronter.EnumWaveType wave, int seed,
            int segments, float size, float thickness, int outerColor, int innerColor) {
    }

    public void hide() {
    }

    public void delete() {
    }
}
