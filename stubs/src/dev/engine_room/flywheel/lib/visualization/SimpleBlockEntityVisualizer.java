// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer, written from the addon's callers.
package dev.engine_room.flywheel.lib.visualization;

public class SimpleBlockEntityVisualizer {
}
