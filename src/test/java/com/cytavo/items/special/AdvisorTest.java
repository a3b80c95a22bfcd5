/*
 * Runs the survival advisor item on the shared test server. The first test checks that a new
 * player finds it in slot 0 and that standing in coal gas sends an alert packet every tick but
 * logs one history entry. It then checks that using the item opens an AdvisorMenu whose view
 * packet carries the history, and that dismiss packets take effect only with the current revision.
 * The second test covers giving the gift only once, dropping hazards raised while no advisor is
 * carried, and TOXIC_2 replacing TOXIC_1. Each step notes PacketWire.sent().size() first, so
 * sentTo sees only the packets that step produced.
 */
package com.cytavo.items.special;

import static com.cytavo.TestServer.sentTo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.inventory.container.AdvisorMenu;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.cytavo.packet.AdvisorAlertPayload;
import com.cytavo.packet.AdvisorDismissPayload;
import com.cytavo.packet.AdvisorViewPayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.packet.PacketWire;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The survival advisor: a join gift that warns of gas, keeps a history and lets entries be dismissed. */
class AdvisorTest {
	@Test
	void giftedAdvisorWarnsKeepsHistoryAndDismisses() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		// Each test works at its own x far from the others so their blocks and players do not meet
		// in the shared overworld.
		BlockPos feet = new BlockPos(50090, 100, 0);
		ServerPlayer player = new ServerPlayer(level, "advisor_owner");
		player.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0F, 0F);
		// The gift is expected in slot 0 right after the player is added to the level, before any
		// tick.
		level.addFreshEntity(player);
		try {
			ItemStack gift = player.getInventory().getItem(0);
			assertTrue(gift.is(CursedItems.ADVISOR.get()));
			// The gas goes in the feet block itself, where the player is standing.
			level.setBlock(feet, ModBlocks.GAS_COAL.get().defaultBlockState(), Block.UPDATE_ALL);
			int sent = PacketWire.sent().size();
			server.tickServer(() -> true);
			server.tickServer(() -> true);
			// warned every tick in the gas, logged once
			List<AdvisorAlertPayload> alerts = sentTo(player, AdvisorAlertPayload.class, sent);
			// Two ticks give two alerts. Only the first carries COAL in its logged mask; the
			// second logs 0, so the warning repeats while the history gains a single entry.
			assertEquals(2, alerts.size());
			assertEquals(AdvisorWarningKind.COAL.mask(), alerts.getFirst().alerts);
			assertEquals(AdvisorWarningKind.COAL.mask(), alerts.getFirst().logged);
			assertEquals(0, alerts.get(1).logged);
			AdvisorHistoryEntry entry = player.advisor$history().getFirst();
			assertEquals(List.of(entry), player.advisor$history());
			assertEquals(AdvisorWarningKind.COAL, entry.warning());
			// used from the main hand it opens the history, bound to that stack
			sent = PacketWire.sent().size();
			assertTrue(gift.getItem().use(level, player, InteractionHand.MAIN_HAND).consumesAction());
			AdvisorMenu menu = assertInstanceOf(AdvisorMenu.class, player.containerMenu);
			// OPEN marks the stack the menu is bound to; closing the container clears it back to
			// null.
			assertEquals(Boolean.TRUE, gift.get(CursedDataComponents.OPEN.get()));
			AdvisorViewPayload view = sentTo(player, AdvisorViewPayload.class, sent).getFirst();
			assertEquals(List.of(entry), view.history);
			// dismissing needs the revision the client saw; either way the screen gets its view again
			PacketWire.clientPlayer = player;
			sent = PacketWire.sent().size();
			// revision - 1 is a stale revision: the entry survives, yet a fresh view with the
			// unchanged history is still sent.
			PacketWire.sendToServer(new AdvisorDismissPayload(menu.containerId, view.revision - 1, entry.id()));
			assertEquals(List.of(entry), player.advisor$history());
			assertEquals(List.of(entry), sentTo(player, AdvisorViewPayload.class, sent).getLast().history);
			// With the revision the client saw, the same entry id is removed and the next view is
			// empty.
			PacketWire.sendToServer(new AdvisorDismissPayload(menu.containerId, view.revision, entry.id()));
			assertEquals(List.of(), player.advisor$history());
			assertEquals(List.of(), sentTo(player, AdvisorViewPayload.class, sent).getLast().history);
			player.closeContainer();
			assertNull(gift.get(CursedDataComponents.OPEN.get()));
		} finally {
			PacketWire.clientPlayer = null;
			// Runs even when an assertion fails, because the world and server are shared by all
			// tests.
			level.setBlock(feet, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			player.discard();
		}
	}

	@Test
	void giftOnceAndHazardsNeedACarriedAdvisorWithTheStrongerToxicWarning() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		ServerPlayer player = ItemTests.player(level, "advisor_skeptic", new BlockPos(50094, 100, 0));
		try {
			// the gift was taken out; a second join gives none
			Advisor.give(player);
			assertTrue(player.getInventory().isEmpty());
			// hazards raised while no advisor is carried are dropped
			player.advisor$raise(AdvisorWarningKind.TOXIC_1);
			server.tickServer(() -> true);
			player.getInventory().setItem(8, new ItemStack(CursedItems.ADVISOR.get()));
			server.tickServer(() -> true);
			assertEquals(List.of(), player.advisor$history());
			// both toxic grades at once: only the stronger is warned of
			int sent = PacketWire.sent().size();
			player.advisor$raise(AdvisorWarningKind.TOXIC_1);
			// Both grades are raised before the same tick. The alert mask is TOXIC_2's alone, and
			// the history holds only TOXIC_2.
			player.advisor$raise(AdvisorWarningKind.TOXIC_2);
			server.tickServer(() -> true);
			assertEquals(AdvisorWarningKind.TOXIC_2.mask(), sentTo(player, AdvisorAlertPayload.class, sent).getFirst().alerts);
			assertEquals(List.of(AdvisorWarningKind.TOXIC_2), player.advisor$history().stream().map(AdvisorHistoryEntry::warning).toList());
		} finally {
			player.discard();
		}
	}

	@Test
	void lavaIsSeenInTheColumnStraightBehind() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos feet = new BlockPos(50098, 100, 0);
		ServerPlayer player = ItemTests.player(level, "advisor_backer", feet);
		// feet.north().below() is one block north and one down, the column behind a player facing
		// south.
		BlockPos lava = feet.north().below();
		try {
			// facing south from the block's centre and stepping back north: lava one behind, one down
			level.setBlock(lava, Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
			// A z velocity of -0.2 moves the player north, backwards for a south-facing player,
			// which is the case lavaBehind looks at.
			player.setDeltaMovement(0, 0, -0.2);
			assertTrue(Advisor.lavaBehind(player));
		} finally {
			level.setBlock(lava, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			player.discard();
		}
	}
}
