/*
 * Declares three boolean config entries, all defaulting to false: one in the content domain and
 * two in the client domain. entries() returns them to the config schema. enabled() reads the
 * content store and inverts DISABLED.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;

import java.util.List;

public final class DfcContentConfig implements ConfigSchemaExtension {
	public static final ConfigEntry<Boolean> DISABLED = ConfigEntry.bool(
			ConfigEntry.Domain.CONTENT,
			"cytavo_dfc",
			"disable_addon_dfc",
			false,
			"Disable Cursed DFC hardware behavior and its hardware crafting recipes. Tungsten-crate conversions remain available."
	);

	public static final ConfigEntry<Boolean> SLUDGE_UNITS = ConfigEntry.bool(
			ConfigEntry.Domain.CLIENT,
			"cytavo_units",
			"enable_sludge_units",
			false,
			"Display the Sludge unit system in machine gauges and DFC controls."
	);
	public static final ConfigEntry<Boolean> SHADERS_DISABLED = ConfigEntry.bool(
			ConfigEntry.Domain.CLIENT,
			"cytavo_effects",
			"disable_cursed_shaders",
			false,
			"Disable the Cursed nuclear bloom, circular blur and Digamma dose post effects."
	);

	@Override
	public List<ConfigEntry<?>> entries() {
		return List.of(DISABLED,SLUDGE_UNITS,SHADERS_DISABLED);
	}

	/**
	 * Returns true unless the disable flag is set in the content store.
	 */
	public static boolean enabled() {
		return !(Boolean)((ContentConfig)HbmConfig.CONTENT).store().get(DISABLED);
	}
}
