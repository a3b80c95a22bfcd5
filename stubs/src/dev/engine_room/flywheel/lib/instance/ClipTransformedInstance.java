// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.ClipTransformedInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;

/** Transformed instance slid along a vector and clipped by a plane (fork API). */
public class ClipTransformedInstance extends TransformedInstance {
    public ClipTransformedInstance(InstanceType<? extends ClipTransformedInstance> type, InstanceHandle handle) {
        super(type, handle);
    }

    public ClipTransformedInstance setSlide(float x, float y, float z) {
        return this;
    }

    public ClipTransformedInstance setPlane(float x, float y, float z, float w) {
        return this;
    }
}
