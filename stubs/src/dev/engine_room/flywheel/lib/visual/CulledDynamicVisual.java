// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visual.CulledDynamicVisual, written from the addon's callers.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.DynamicVisual;

/** A dynamic visual whose frame runs only while it is in view (fork API). */
public interface CulledDynamicVisual extends DynamicVisual {
    /** Runs every frame before culling, e.g. to move the bounds. */
    default void beforeFrame() {
    }

    void frame(DynamicVisual.Context context);
}
