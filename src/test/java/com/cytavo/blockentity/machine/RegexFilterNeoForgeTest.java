package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.RegexFilterActionPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The tab rule on NeoForge, whose tab contents come from the mod bus's build-contents event. */
class RegexFilterNeoForgeTest {
	@Test
	void tabRuleReadsTheTabsNeoForgeBuilds() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(25000, 100, 400);
		RegexFilterTest.filter(level, pos);
		ServerPlayer player = CoolantHeatexTest.open(level, pos, "regex_neoforge");
		RegexFilterTest.edit(player, pos, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.CREATIVE_TAB, "minecraft:building_.*");
		assertEquals(0, RegexFilterTest.insert(level, pos, Items.COAL, 1));
		assertEquals(1, RegexFilterTest.insert(level, pos, CursedBlocks.POSTER_SLIZE.get().asItem(), 1));
		player.discard();
	}
}
