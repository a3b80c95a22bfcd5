// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.ResourceUtil, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

public class ResourceUtil {
}
