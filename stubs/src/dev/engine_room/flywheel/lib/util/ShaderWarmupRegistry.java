// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.ShaderWarmupRegistry, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

import dev.engine_room.flywheel.api.material.Material;

/** Materials whose shaders are compiled ahead of first use (fork API). */
public final class ShaderWarmupRegistry {
    private ShaderWarmupRegistry() {
    }

    public static void register(Material variant) {
    }
}
