/*
 * Connects RegexFilterCreativeTabs to NeoForge by supplying its tab-content generator and clearing
 * its cached tab contents whenever tags reload. Each call to initialize registers another tag
 * listener.
 */
package com.cytavo.neoforge.regex;

import com.cytavo.items.machine.RegexFilterCreativeTabs;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

public final class RegexFilterNeoForgeTabs {
	private RegexFilterNeoForgeTabs() {
	}

	public static void initialize() {
		RegexFilterCreativeTabs.install(RegexFilterNeoForgeTabs::generate);
		// Tag changes can alter tab contents, so drop the cached snapshot.
		NeoForge.EVENT_BUS.addListener((TagsUpdatedEvent event) -> RegexFilterCreativeTabs.invalidate());
	}

	/**
	 * Passes the tab and the generator that RegexFilterCreativeTabs.original returns for it to
	 * NeoForge's creative-tab build hook, so entries the hook adds are written into output.
	 */
	public static void generate(CreativeModeTab tab, CreativeModeTab.ItemDisplayParameters parameters, RegexFilterCreativeTabs.Snapshot output) {
		EventHooks.onCreativeModeTabBuildContents(tab, RegexFilterCreativeTabs.original(tab), parameters, output);
	}
}
