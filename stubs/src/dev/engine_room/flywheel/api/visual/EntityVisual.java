// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.EntityVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

import net.minecraft.world.entity.Entity;

/** What an entity visualizer factory creates. */
public interface EntityVisual<T extends Entity> extends Visual {
}
