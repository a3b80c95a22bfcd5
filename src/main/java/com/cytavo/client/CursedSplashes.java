/*
 * Extends the title-screen splash list with this mod's own lines while its client config switch is
 * on. pool appends them to the given vanilla list and caches the result. It rebuilds only when the
 * vanilla list object or the easter-egg state changes.
 */
package com.cytavo.client;

import com.hbm.config.ConfigEntry;
import com.hbm.config.ConfigSchemaExtension;
import com.hbm.config.HbmConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class CursedSplashes implements ConfigSchemaExtension {
	public static final ConfigEntry<Boolean> ENABLED = ConfigEntry.bool(ConfigEntry.Domain.CLIENT, "cytavo_client",
			"enable_wacky_splashes", true, "Add the Cursed title-screen splash texts.");

	private static List<Component> source;
	private static List<Component> combined;
	private static boolean afterEasterEgg;

	@Override
	public List<ConfigEntry<?>> entries() {
		return List.of(ENABLED);
	}

	public static List<Component> pool(List<Component> vanilla) {
		if (!HbmConfig.STORE.get(ENABLED)) return vanilla;
		var seen = CursedTitleEvents.actuallySeen();
		// The vanilla list is compared by identity, so an equal but new list object still triggers
		// a rebuild.
		if (source == vanilla && combined != null && afterEasterEgg == seen) return combined;
		var result = new ArrayList<>(vanilla);
		for (int i = 0; i < 18; i++) {
			// Slot 6 holds the personal splash. It picks a translation by the system language,
			// falls back to en for any language not listed, and fills in the system user name.
			if (i == 6) {
				var suffix = switch (System.getProperty("user.language")) {
					case "es", "ja", "ru", "zh" -> System.getProperty("user.language");
					default -> "en";
				};
				result.add(Component.translatable("splash.cytavo.user." + suffix, Component.literal(System.getProperty("user.name"))).withStyle(ChatFormatting.RED));
			} else {
				result.add(Component.translatable("splash.cytavo." + i).withStyle(ChatFormatting.YELLOW));
			}
		}
		// Once the easter egg has been seen, both the vanilla and the added splashes are dropped,
		// leaving the remove line as the only splash.
		if (seen) result.clear();
		result.add(Component.translatable("splash.cytavo.remove").withStyle(ChatFormatting.YELLOW));
		source = vanilla;
		afterEasterEgg = seen;
		combined = List.copyOf(result);
		return combined;
	}
}
