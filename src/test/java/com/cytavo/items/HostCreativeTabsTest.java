package com.cytavo.items;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.pwr.PWRContentConfig;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.machine.RegexFilterCreativeTabs;
import launch.MixinAgent;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTabs;

import org.junit.jupiter.api.Test;

/** The host's creative tabs, built as the creative screen builds them, list the addon's entries in place. */
class HostCreativeTabsTest {
	@Test
	void hostTabsListTheAddonsEntriesInPlace() {
		MinecraftServer server = TestServer.get();
		assertEquals(loader(), MixinAgent.loader());
		// Another test may have built the tabs with these parameters already; then they stand as built.
		assertDoesNotThrow(() -> CreativeModeTabs.tryRebuildTabContents(FeatureFlagSet.of(), true, server.registryAccess()));
		List<Identifier> machines = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse("hbm:machines")).getDisplayItems()
				.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList();
		// insertBefore: the RTG blast furnace right before the host's diesel generator
		assertEquals(CursedBlocks.MACHINE_DIFURNACE_RTG.id(), machines.get(machines.indexOf(Identifier.parse("hbm:machine_diesel")) - 1));
		// visibleWhen: the host's PWR casing shows only while the addon's PWR content is off
		assertEquals(!PWRContentConfig.enabled(), machines.contains(Identifier.parse("hbm:pwr_casing")));
		assertTrue(RegexFilterCreativeTabs.tabs(server.overworld(), CursedBlocks.MACHINE_DIFURNACE_RTG.get().asItem()).contains("hbm:machines"));
	}

	String loader() {
		return "fabric";
	}
}
