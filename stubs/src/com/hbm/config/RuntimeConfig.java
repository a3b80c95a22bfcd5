// Stand-in for the host mod (com.hbm): com.hbm.config.RuntimeConfig, written from the addon's callers.
package com.hbm.config;

/** The server's runtime config (HbmConfig.RUNTIME). */
public final class RuntimeConfig extends HbmConfig {
    private boolean extendedLogging;

    RuntimeConfig() {
        super(ConfigEntry.Domain.RUNTIME);
    }

    /** Whether explosions and detonations log in detail; off by default. */
    public boolean extendedLogging() {
        return extendedLogging;
    }
}
