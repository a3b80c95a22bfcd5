/*
 * Declares one client config entry, offers it to the config schema through entries(), and lets
 * other code force the setting on whatever the stored value is.
 */
package com.cytavo.world;

import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.HbmConfig;

import java.util.List;

/** Client preferences applicable to worlds joined by this player. */
public final class CursedWorldClientConfig implements ConfigSchemaExtension {
	/** Apply Digamma-crater presentation to every biome. */
	public static final ConfigEntry<Boolean> SCHIZO_MODE = ConfigEntry.bool(ConfigEntry.Domain.CLIENT,
		"cytavo_effects",
		"enable_schizo_mode",
		false,
		"Apply the Digamma Crater's atmospheric and hallucination effects in every biome.");

	private static boolean forced;

	public static void forced(boolean value) { forced = value; }

	@Override
	public List<ConfigEntry<?>> entries() {
		return List.of(SCHIZO_MODE);
	}

	public static boolean schizoMode() {
		// When forced is set, the stored preference is never read and the result is true.
		return forced || HbmConfig.STORE.get(SCHIZO_MODE);
	}
}
