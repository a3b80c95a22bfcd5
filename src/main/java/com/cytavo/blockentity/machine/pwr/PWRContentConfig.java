/*
 * Declares one content switch that turns the addon's PWR content off, and registers named recipe
 * conditions: one checks that switch and the other checks that ComputerCraft is loaded.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.compat.computercraft.ComputerCraft;
import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;
import com.cytavo.data.CursedRecipeConditions;

import java.util.List;

public final class PWRContentConfig implements ConfigSchemaExtension {

	/**
	 * Defaults to false, so the addon content is on unless a user sets this.
	 */
	public static final ConfigEntry<Boolean> DISABLED = ConfigEntry.bool(ConfigEntry.Domain.CONTENT,
			"cytavo_pwr", "disable_addon_pwr", false,
			"Keep native PWR recipes, creative machine listings, and the native heating "
			+ "tooltip line. Existing Cursed reactor blocks continue operating.");

	@Override
	public List<ConfigEntry<?>> entries() {
		return List.of(DISABLED);
	}

	public static boolean enabled() {
		// Read from the config store on every call, so it reflects the store's current value.
		return !((ContentConfig) HbmConfig.CONTENT).store().get(DISABLED);
	}

	public static void register() {
		// Recipes gated on "cytavo_pwr" load only while the addon is enabled.
		CursedRecipeConditions.add("cytavo_pwr", PWRContentConfig::enabled);
		// Recipes gated on this condition only load while ComputerCraft is present.
		CursedRecipeConditions.add("cytavo_computercraft", () -> ComputerCraft.LOADED);
	}
}
