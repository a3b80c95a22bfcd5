// Stand-in for the host mod (com.hbm): com.hbm.config.BombConfig, written from the addon's callers.
package com.hbm.config;

/** Bomb settings. */
public final class BombConfig {
    /** The MK5 nuke's explosion algorithm . */
    public static int explosionAlgorithm = 2;

    private BombConfig() {
    }
}
