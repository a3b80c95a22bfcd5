// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.ExplosionColumnProcessor, written from the addon's callers.
package com.hbm.explosion.spiral;

import net.minecraft.server.level.ServerLevel;

/** What a spiral explosion does to one column (offsets from its origin). */
public interface ExplosionColumnProcessor {
    void column(SpiralExplosion sweep, ServerLevel level, int originX, int originZ);

    /** Whether the next column may be processed now, later, or the sweep ends. */
    default Admission admit(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
        return Admission.PROCEED;
    }

    /** After the last column. */
    default void completed(SpiralExplosion sweep) {
    }

    enum Admission {
        PROCEED,
        HOLD,
        END
    }
}
