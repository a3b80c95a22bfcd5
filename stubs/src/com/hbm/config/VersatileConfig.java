// Stand-in for the host mod (com.hbm): com.hbm.config.VersatileConfig, written from the addon's callers.
package com.hbm.config;

/** Settings shared by several features. */
public final class VersatileConfig {
    private static int schrabOreChance = 100;

    private VersatileConfig() {
    }

    /** One in this many scorched uranium ores becomes schrabidium ore. */
    public static int getSchrabOreChance() {
        return schrabOreChance;
    }
}
