// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.ResourceUtil, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

import net.minecraft.resources.Identifier;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    /** An identifier in the flywheel namespace. */
    public static Identifier rl(String path) {
        return Identifier.fromNamespaceAndPath("flywheel", path);
    }
}
