// Stand-in for the host mod (com.hbm): com.hbm.config.BalanceConfig, written from the addon's callers.
package com.hbm.config;

/** Balance switches. */
public final class BalanceConfig {
    /** The 528 mode (harsher hazards); off by default. */
    public static boolean enable528 = false;

    private BalanceConfig() {
    }
}
