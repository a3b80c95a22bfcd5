// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.AbstractInstance, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;

public abstract class AbstractInstance implements Instance {
    private final InstanceType<?> type;
    private final InstanceHandle handle;

    protected AbstractInstance(InstanceType<?> type, InstanceHandle handle) {
        this.type = type;
        this.handle = handle;
    }

    /** Address of this instance's slot in the instancer's slab (fork API). */
    protected long slabPtr() {
        return 0L;
    }
}
