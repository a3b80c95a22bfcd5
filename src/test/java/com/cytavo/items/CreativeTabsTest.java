/*
 * Builds every registered creative tab on the test server and checks where the addon's items land,
 * both in the host's tabs and in the vanilla tabs. The loader hook lets the NeoForge subclass
 * rerun the same test. The test first asserts that the running loader is the expected one, so each
 * variant exercises its own event path.
 */
package com.cytavo.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.armor.RadGlassesItem;
import com.cytavo.items.machine.RegexFilterCreativeTabs;
import com.cytavo.items.weapon.CursedShields;
import com.hbm.registration.Reg;
import launch.MixinAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Every tab built as the creative screen builds it: the host's tabs list the addon's entries in place, and the
 * running loader's tab events (Fabric API's modify-output events; the NeoForge subclass: its build-contents event)
 * add the addon's entries to the vanilla tabs.
 */
class CreativeTabsTest {
	@Test
	void tabsListTheAddonsEntriesInPlace() {
		MinecraftServer server = TestServer.get();
		// Fails early when the test runs under a loader other than the one this class expects.
		assertEquals(loader(), MixinAgent.loader());
		// each tab built the way CreativeModeTabs.tryRebuildTabContents builds them, with fresh parameters
		CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), true, server.registryAccess());
		for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(parameters);
		List<Item> machines = items("hbm:machines");
		// insertBefore: the RTG blast furnace right before the host's diesel generator
		assertEquals(CursedBlocks.MACHINE_DIFURNACE_RTG.get().asItem(), machines.get(machines.indexOf(item("hbm:machine_diesel")) - 1));
		// visibleWhen: the host's PWR casing shows only while the addon's PWR content is off
		assertEquals(!PWRContentConfig.enabled(), machines.contains(item("hbm:pwr_casing")));
		// The regex filter must list hbm:machines among the tabs it finds for the RTG blast
		// furnace.
		assertTrue(RegexFilterCreativeTabs.tabs(server.overworld(), CursedBlocks.MACHINE_DIFURNACE_RTG.get().asItem()).contains("hbm:machines"));

		List<ItemStack> combat = new ArrayList<>();
		// The shields and glasses are gathered in the order they add themselves. indexOfSubList
		// then requires them to sit in the combat tab contiguously and in that same order.
		CursedShields.acceptCombat(combat::add);
		RadGlassesItem.acceptCombat(combat::add);
		assertTrue(Collections.indexOfSubList(items("minecraft:combat"), combat.stream().map(ItemStack::getItem).toList()) >= 0);
		// The placed-fluid buckets must likewise appear in the tools tab as one contiguous run, in
		// their registration order.
		List<Item> buckets = CursedItems.PLACED_FLUID_BUCKETS.stream().map(Reg.Handle::get).map(Item.class::cast).toList();
		assertTrue(Collections.indexOfSubList(items("minecraft:tools_and_utilities"), buckets) >= 0);
	}

	private static Item item(String id) {
		return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
	}

	private static List<Item> items(String tab) {
		// getDisplayItems holds entries only after the buildContents loop above has run.
		return BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse(tab)).getDisplayItems().stream().map(ItemStack::getItem).toList();
	}

	/**
	 * The NeoForge subclass overrides this to "neoforge".
	 */
	String loader() {
		return "fabric";
	}
}
