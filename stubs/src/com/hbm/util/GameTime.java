// Stand-in for the host mod (com.hbm): com.hbm.util.GameTime, written from the addon's callers.
package com.hbm.util;

import net.minecraft.world.level.Level;

/** Clocks for animation and timing: wall-clock milliseconds, and ticks of 50 ms. */
public final class GameTime {
    private GameTime() {
    }

    public static long millis() {
        return System.currentTimeMillis();
    }

    /** The level's game time in milliseconds (50 per tick). */
    public static long millis(Level level) {
        return level.getGameTime() * 50L;
    }

    public static long now() {
        return millis();
    }

    public static long ticks() {
        return millis() / 50L;
    }
}
