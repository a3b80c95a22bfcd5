// Stand-in for Flywheel: dev.engine_room.flywheel.lib.util.OverlayTexture, written from the addon's callers.
package dev.engine_room.flywheel.lib.util;

public final class OverlayTexture {
    /** Packed overlay coordinates (u 0, v 10) meaning "no overlay". */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
