// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.ConcurrentRenderStateExtraction, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

public interface ConcurrentRenderStateExtraction {
}
