// Stand-in for the host mod (com.hbm): com.hbm.config.ConfigEntry, written from the addon's callers.
package com.hbm.config;

public class ConfigEntry<T> {
    public static class Domain {
    }
}
