package com.cytavo.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.armor.RadGlassesItem;
import com.cytavo.items.weapon.CursedShields;
import com.hbm.registration.Reg;
import launch.MixinAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Building a vanilla tab runs the running loader's tab events (Fabric API's modify-output events; the NeoForge subclass: its build-contents event). */
class VanillaTabEventsTest {
	@Test
	void buildingATabAddsTheAddonsEntries() {
		// fresh parameters: tryRebuildTabContents skips a rebuild whose parameters equal the last ones
		CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), true, TestServer.get().registryAccess());
		assertEquals(loader(), MixinAgent.loader());
		List<ItemStack> combat = new ArrayList<>();
		CursedShields.acceptCombat(combat::add);
		RadGlassesItem.acceptCombat(combat::add);
		assertTrue(Collections.indexOfSubList(items(CreativeModeTabs.COMBAT, parameters), combat.stream().map(ItemStack::getItem).toList()) >= 0);
		List<Item> buckets = CursedItems.PLACED_FLUID_BUCKETS.stream().map(Reg.Handle::get).map(Item.class::cast).toList();
		assertTrue(Collections.indexOfSubList(items(CreativeModeTabs.TOOLS_AND_UTILITIES, parameters), buckets) >= 0);
	}

	static List<Item> items(ResourceKey<CreativeModeTab> key, CreativeModeTab.ItemDisplayParameters parameters) {
		CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(key);
		tab.buildContents(parameters);
		return tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
	}

	String loader() {
		return "fabric";
	}
}
