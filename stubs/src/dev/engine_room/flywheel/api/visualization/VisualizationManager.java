// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.VisualizationManager, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

public class VisualizationManager {
}
