/*
 * Answers which category creative tabs list a given item by running an installed generator over
 * each category tab and inverting the result into an item-to-tab-ids map. install must run before
 * tabs is first called, since tabs calls the generator directly. Snapshot collects each tab's
 * output with stack count, duplicate and feature checks. Catalogs are cached per registry provider
 * and rebuilt when the level's enabled features change or after invalidate.
 */
package com.cytavo.items.machine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.level.Level;

public final class RegexFilterCreativeTabs {
	private static Generator generator;
	private RegexFilterCreativeTabs() {
	}
	@FunctionalInterface
	public interface Generator {
		void generate(CreativeModeTab tab, CreativeModeTab.ItemDisplayParameters parameters, Snapshot output);
	}
	public static final class Snapshot implements CreativeModeTab.Output {
		public final Set<ItemStack> tabContents = ItemStackLinkedSet.createTypeAndComponentsSet();
		public final Set<ItemStack> searchTabContents = ItemStackLinkedSet.createTypeAndComponentsSet();
		private final CreativeModeTab tab;
		private final FeatureFlagSet features;
		public Snapshot(CreativeModeTab tab, FeatureFlagSet features) {
			this.tab = tab;
			this.features = features;
		}
		@Override
		public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
			// The duplicate check runs before the feature check, so a repeat is rejected even for
			// a disabled item, while search-only repeats are let through.
			if (stack.getCount() != 1)
				throw new IllegalArgumentException("Creative stack size must be exactly 1");
			if (tabContents.contains(stack) && visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY)
				throw new IllegalStateException("Duplicate creative item " + stack + " in " + tab.getDisplayName().getString());
			if (!stack.getItem().isEnabled(features))
				return;
			switch (visibility) {
				case PARENT_AND_SEARCH_TABS -> {
					tabContents.add(stack);
					searchTabContents.add(stack);
				}
				case PARENT_TAB_ONLY -> tabContents.add(stack);
				case SEARCH_TAB_ONLY -> searchTabContents.add(stack);
			}
		}
	}
	private record Catalog(FeatureFlagSet features, Map<Item, List<String>> items) {
	}
	/**
	 * Weak keys let a catalog drop once its registry provider is no longer referenced elsewhere;
	 * all access goes through the synchronized methods.
	 */
	private static final WeakHashMap<HolderLookup.Provider, Catalog> CATALOGS = new WeakHashMap<>();
	public static void install(Generator installed) {
		if (generator != null)
			throw new IllegalStateException("Regex creative generator already installed");
		generator = installed;
	}
	public static CreativeModeTab.DisplayItemsGenerator original(CreativeModeTab tab) {
		return tab.displayItemsGenerator;
	}
	public static synchronized void invalidate() {
		CATALOGS.clear();
	}
	public static synchronized List<String> tabs(Level level, Item item) {
		Catalog catalog = CATALOGS.get(level.registryAccess());
		if (catalog == null || !catalog.features.equals(level.enabledFeatures())) {
			HashMap<Item, HashSet<String>> reverse = new HashMap<>();
			CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(level.enabledFeatures(), false, level.registryAccess());
			for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
				// Search, inventory and other non-category tabs are skipped.
				if (tab.getType() != CreativeModeTab.Type.CATEGORY)
					continue;
				Snapshot output = new Snapshot(tab, parameters.enabledFeatures());
				generator.generate(tab, parameters, output);
				String name = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).toString();
				// Only parent-tab entries count, so an item added solely with SEARCH_TAB_ONLY maps
				// to no tab.
				for (ItemStack stack : output.tabContents) {
					reverse.computeIfAbsent(stack.getItem(), key -> new HashSet<>()).add(name);
				}
			}
			HashMap<Item, List<String>> built = new HashMap<>();
			// Tab ids are sorted per item, e.g. a set holding minecraft:tools and
			// minecraft:building_blocks becomes [minecraft:building_blocks, minecraft:tools].
			reverse.forEach((key, value) -> built.put(key, value.stream().sorted().toList()));
			catalog = new Catalog(level.enabledFeatures(), Map.copyOf(built));
			CATALOGS.put(level.registryAccess(), catalog);
		}
		// Items found in no category tab get an empty list rather than null.
		return catalog.items.getOrDefault(item, List.of());
	}
}
