package com.cytavo.entity.effect;

import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;

import java.util.List;

/// Cytavo nuclear content switches.
public final class CytavoTorexConfig implements ConfigSchemaExtension {
	/**
	 * Listed through entries(). Defaults to true, so the Cytavo Torex effects stay on unless the
	 * content config turns them off.
	 */
	public static final ConfigEntry<Boolean> USE_CYTAVO_TOREX = ConfigEntry.bool(
			ConfigEntry.Domain.CONTENT,
			"cytavo_effects",
			"use_cytavo_torex",
			true,
			"Use the Cursed LCE nuclear and balefire Torex effects."
	);

	@Override
	public List<ConfigEntry<?>> entries() {
		return List.of(USE_CYTAVO_TOREX);
	}

	/// Reads the current value from the content config store.
	public static boolean enabled() {
		return ((ContentConfig)HbmConfig.CONTENT).store().get(USE_CYTAVO_TOREX);
	}
}
