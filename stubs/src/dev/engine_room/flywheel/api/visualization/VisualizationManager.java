// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.VisualizationManager, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.visual.Effect;

import net.minecraft.world.level.LevelAccessor;

import org.jspecify.annotations.Nullable;

/** No Flywheel backend runs here: no level supports visualization. */
public interface VisualizationManager {
    /**
     * Always false in this stub; Flywheel's is true where a backend is on and can render the
     * level.
     */
    static boolean supportsVisualization(@Nullable LevelAccessor level) {
        return false;
    }

    static @Nullable VisualizationManager get(@Nullable LevelAccessor level) {
        return null;
    }

    VisualManager<Effect> effects();
}
