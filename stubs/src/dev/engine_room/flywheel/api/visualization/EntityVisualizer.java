// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.EntityVisualizer, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.world.entity.Entity;

/** Makes the visual of an entity of its type; kept by {@link VisualizerRegistry}. */
public interface EntityVisualizer<T extends Entity> {
}
