// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.BlockEntityVisualizer, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

public class BlockEntityVisualizer<T> {
}
