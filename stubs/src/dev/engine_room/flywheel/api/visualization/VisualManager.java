// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.VisualManager, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

/** What VisualizationManager.effects() gives. */
public interface VisualManager<T> {
    void queueAdd(T obj);

    void queueRemove(T obj);
}
