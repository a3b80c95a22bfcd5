// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.UvTransformedInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;

/** Transformed instance with its own UV region. */
public class UvTransformedInstance extends TransformedInstance {
    public UvTransformedInstance(InstanceType<? extends UvTransformedInstance> type, InstanceHandle handle) {
        super(type, handle);
    }
}
