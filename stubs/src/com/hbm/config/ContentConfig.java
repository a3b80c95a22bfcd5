// Stand-in for the host mod (com.hbm): com.hbm.config.ContentConfig, written from the addon's callers.
package com.hbm.config;

/** The content config (HbmConfig.CONTENT): what is registered and craftable. */
public final class ContentConfig extends HbmConfig {
    ContentConfig() {
        super(ConfigEntry.Domain.CONTENT);
    }
}
