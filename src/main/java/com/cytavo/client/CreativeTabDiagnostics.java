/*
 * Answers which creative category tabs list a given item, using an identity map from item to tab
 * ids built from every category tab's display items. tabs first asks the game to rebuild tab
 * contents for the current features and operator-tab setting, then reads the map. rebuilt clears
 * and refills the map under the same class lock that tabs takes, so a lookup never sees a
 * half-built map.
 */
package com.cytavo.client;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CreativeTabDiagnostics {

	/**
	 * LinkedHashSet keeps tabs in registry order and counts an item listed twice in one tab only
	 * once.
	 */
	private static final Map<Item, LinkedHashSet<Identifier>> TABS_BY_ITEM = new IdentityHashMap<>();

	private CreativeTabDiagnostics() {
	}

	/** Rebuilds the item-to-tab index from the display items of every category tab. */
	public static synchronized void rebuilt() {
		TABS_BY_ITEM.clear();
		for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
			if (tab.getType() != CreativeModeTab.Type.CATEGORY) continue;
			Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
			for (ItemStack stack : tab.getDisplayItems()) {
				TABS_BY_ITEM.computeIfAbsent(stack.getItem(), ignored -> new LinkedHashSet<>()).add(id);
			}
		}
	}

	public static List<Identifier> tabs(Item item) {
		Minecraft client = Minecraft.getInstance();
		// Without a level and a player there is nothing to rebuild against, so no tabs are
		// reported.
		if (client.level == null || client.player == null) return List.of();
		CreativeModeTabs.tryRebuildTabContents(client.level.enabledFeatures(),
				client.player.canUseGameMasterBlocks() && client.options.operatorItemsTab().get(),
				client.level.registryAccess());
		synchronized (CreativeTabDiagnostics.class) {
			LinkedHashSet<Identifier> tabs = TABS_BY_ITEM.get(item);
			return tabs == null ? List.of() : List.copyOf(tabs);
		}
	}
}
