/*
 * Checks which clientbound payloads the server sends, and to whom, by clearing the wire's sent
 * log, making something happen and then listing the classes of payloads recorded for a player. One
 * test covers what a joining player receives at once and on the next tick. The other covers the
 * terminal view, which must reach the player who opens the terminal and no bystander.
 */
package com.cytavo.packet;

import static com.cytavo.inventory.container.MenuTesting.place;
import static com.cytavo.inventory.container.MenuTesting.player;
import static com.cytavo.inventory.container.MenuTesting.use;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.inventory.container.PWRTerminalMenu;
import com.hbm.packet.PacketWire;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Each clientbound payload goes out, to the players it concerns, when its event happens on the server. The payloads a
 * machine's, item's, command's or handler's own test checks already (wind, advisor, Geiger report, shake, fallout) are left to it.
 */
class ClientboundPayloadTest {
	/**
	 * Keeps only the class of each payload sent to the player, so the tests can check by type
	 * whatever the payload's contents.
	 */
	private static List<Class<?>> sentTo(ServerPlayer player) {
		return TestServer.sentTo(player, Object.class, 0).stream().<Class<?>>map(Object::getClass).toList();
	}

	@Test
	void aJoiningPlayerGetsTheWorldsStateAndItsUpdates() {
		// Cleared first so only payloads caused by this join are counted.
		PacketWire.sent().clear();
		BlockPos pos = new BlockPos(126000, 80, 0);
		ServerPlayer player = player("clientbound_joiner", pos);
		List<Class<?>> joined = sentTo(player);
		assertTrue(joined.contains(CursedWindPayload.class) && joined.contains(CataclysmSyncPayload.class), joined::toString);
		// On the next tick the seismic state reaches it.
		PacketWire.sent().clear();
		TestServer.get().tickServer(() -> true);
		List<Class<?>> ticked = sentTo(player);
		assertTrue(ticked.contains(SeismicSyncPayload.class), ticked::toString);
	}

	@Test
	void openingTheTerminalSendsItsViewToItsOperatorOnly() {
		// The bystander stands 40 blocks from the terminal, and the check below shows the view is
		// not sent to it.
		ServerPlayer player = player("clientbound_bystander", new BlockPos(126200, 80, 0));
		// The view goes ahead of the menu.
		BlockPos terminal = new BlockPos(126240, 80, 0);
		ServerPlayer operator = player("clientbound_terminal", terminal);
		place("cytavo:lwr_terminal", terminal);
		// Cleared after placing so only payloads caused by opening the terminal are checked.
		PacketWire.sent().clear();
		use(operator, terminal, ItemStack.EMPTY);
		assertTrue(operator.containerMenu instanceof PWRTerminalMenu);
		assertTrue(sentTo(operator).contains(PWRMenuViewPayload.class));
		assertFalse(sentTo(player).contains(PWRMenuViewPayload.class));
	}
}
