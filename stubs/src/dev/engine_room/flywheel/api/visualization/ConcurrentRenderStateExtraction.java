// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

/** Marker: the renderer's render-state extraction may run off the render thread. */
public interface ConcurrentRenderStateExtraction {
}
