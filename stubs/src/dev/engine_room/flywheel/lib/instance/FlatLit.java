// Stand-in for Flywheel: dev.engine_room.flywheel.lib.instance.FlatLit, written from the addon's callers.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;

public interface FlatLit extends Instance {
    FlatLit light(int packedLight);
}
