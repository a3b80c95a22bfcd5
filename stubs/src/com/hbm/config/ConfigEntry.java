// Stand-in for the host mod (com.hbm): com.hbm.config.ConfigEntry, written from the addon's callers.
package com.hbm.config;

/** One config value: where it lives (domain, section, key), its default and its comment. */
public record ConfigEntry<T>(Domain domain, String section, String key, T defaultValue, String comment) {
    /** Which store holds the entry: the client's, the server's runtime one, or the content one. */
    public enum Domain {
        CLIENT,
        RUNTIME,
        CONTENT
    }

    public static ConfigEntry<Boolean> bool(Domain domain, String section, String key, boolean defaultValue, String comment) {
        return new ConfigEntry<>(domain, section, key, defaultValue, comment);
    }
}
