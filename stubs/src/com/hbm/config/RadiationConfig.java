// Stand-in for the host mod (com.hbm): com.hbm.config.RadiationConfig, written from the addon's callers.
package com.hbm.config;

/** Radiation settings. */
public final class RadiationConfig {
    /** Ticks between hazard updates of an inventory; hazard doses are scaled by it. */
    public static int hazardRate = 5;

    private RadiationConfig() {
    }
}
