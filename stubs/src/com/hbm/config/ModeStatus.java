// Stand-in for the host mod (com.hbm): com.hbm.config.ModeStatus, written from the addon's callers.
package com.hbm.config;

/** Client-side mode badges. */
public final class ModeStatus {
    /** Bits of the host's own mode badges shown on the client (low four bits). */
    public static int clientBadges;

    private ModeStatus() {
    }
}
