// Stand-in for Flywheel: dev.engine_room.flywheel.api.visual.BlockEntityVisual, written from the addon's callers.
package dev.engine_room.flywheel.api.visual;

public class BlockEntityVisual<T> {
}
