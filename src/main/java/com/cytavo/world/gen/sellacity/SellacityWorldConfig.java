/*
 * Declares a boolean content setting, false by default, that switches Sellacity generation on,
 * offers it to the config schema, and reads its current value from the content store.
 */
package com.cytavo.world.gen.sellacity;

import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;

import java.util.List;

public final class SellacityWorldConfig implements ConfigSchemaExtension {
	public static final ConfigEntry<Boolean> ENABLED = ConfigEntry.bool(
			ConfigEntry.Domain.CONTENT,
			"cytavo_worldgen",
			"enable_sellacity",
			false,
			"Whether the Sellacity biome should generate.");
	public List<ConfigEntry<?>> entries() {
		return List.of(ENABLED);
	}
	public static boolean enabled() {
		return ((ContentConfig)HbmConfig.CONTENT).store().get(ENABLED);
	}
}
