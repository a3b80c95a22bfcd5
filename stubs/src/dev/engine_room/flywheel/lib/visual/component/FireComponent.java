// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visual.component.FireComponent, written from the addon's callers.
package dev.engine_room.flywheel.lib.visual.component;

import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.world.entity.Entity;

/** Draws the burning overlay on an entity. */
public final class FireComponent {
    /**
     * Empty in this stub; Flywheel's component draws the fire overlay.
     */
    public FireComponent(VisualizationContext context, Entity entity) {
    }

    public void beginFrame(DynamicVisual.Context context) {
    }

    public void delete() {
    }
}
