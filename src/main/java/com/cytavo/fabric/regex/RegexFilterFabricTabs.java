/*
 * Fills regex filter creative tabs and then lets Fabric's output events edit them. initialize
 * installs generate as the generator and invalidates the tabs after every tag load. generate runs
 * the tab's original generator into a Snapshot, copies its display and search lists into a Fabric
 * output, fires the per-tab event and then the all-tabs event, and writes the edited lists back.
 */
package com.cytavo.fabric.regex;

import com.cytavo.items.machine.RegexFilterCreativeTabs;

import java.util.LinkedList;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

/**
 * Fabric tab generation for regex filter creative tabs, applies event-edited contents to both creative tab and search tab
 */
public final class RegexFilterFabricTabs {
	private RegexFilterFabricTabs() {
	}

	/**
	 * The tag-load listener fires on both client and server tag loads. Either one invalidates the
	 * tabs.
	 */
	public static void initialize() {
		RegexFilterCreativeTabs.install(RegexFilterFabricTabs::generate);
		CommonLifecycleEvents.TAGS_LOADED.register((registries, client) -> RegexFilterCreativeTabs.invalidate());
	}

	public static void generate(CreativeModeTab tab, CreativeModeTab.ItemDisplayParameters parameters, RegexFilterCreativeTabs.Snapshot output) {
		// The original generator fills output first, so the events below see and edit the vanilla
		// contents.
		RegexFilterCreativeTabs.original(tab).accept(parameters, output);

		ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
		// Right-aligned tabs get no events, except operator blocks. Operator blocks are further
		// skipped when the player lacks permissions, which leaves their original contents.
		if (tab.isAlignedRight() && key != CreativeModeTabs.OP_BLOCKS) return;
		if (key == CreativeModeTabs.OP_BLOCKS && !parameters.hasPermissions()) return;

		// The events edit these copies. The Snapshot lists are only replaced after both events
		// have run.
		LinkedList<ItemStack> display = new LinkedList<>(output.tabContents);
		LinkedList<ItemStack> search = new LinkedList<>(output.searchTabContents);
		FabricCreativeModeTabOutput entries = new FabricCreativeModeTabOutput(parameters, display, search);
		CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(entries);
		CreativeModeTabEvents.MODIFY_OUTPUT_ALL.invoker().modifyOutput(tab, entries);

		// The lists are cleared and refilled in place rather than reassigned, so whoever holds the
		// Snapshot sees the edited contents.
		output.tabContents.clear();
		output.tabContents.addAll(display);
		output.searchTabContents.clear();
		output.searchTabContents.addAll(search);
	}
}
