// Stand-in for the host mod (com.hbm): com.hbm.config.ConfigSchemaExtension, written from the addon's callers.
package com.hbm.config;

import java.util.List;

/**
 * Config entries that an addon adds to the host's config. Implementations are found with
 * {@link java.util.ServiceLoader} (META-INF/services/com.hbm.config.ConfigSchemaExtension; each needs a
 * public no-argument constructor) when HbmConfig first loads.
 */
public interface ConfigSchemaExtension {
    List<ConfigEntry<?>> entries();
}
