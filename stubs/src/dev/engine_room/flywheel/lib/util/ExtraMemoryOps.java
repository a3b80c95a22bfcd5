// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.ExtraMemoryOps, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

public class ExtraMemoryOps {
}
