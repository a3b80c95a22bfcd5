// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.ItemStackVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

public interface ItemStackVisual {
}
