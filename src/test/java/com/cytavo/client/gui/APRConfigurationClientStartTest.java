/*
 * Starts the client in the same process as the test server and opens the APR configuration screen
 * by using an unassembled core. It clicks the add and show buttons, then checks that the core took
 * a chamber and that the show button is active again only after the next client tick. Closing the
 * container empties the screen on the tick after.
 */
package com.cytavo.client.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.container.MenuTesting;
import com.hbm.packet.PacketWire;

import example.StartClient;
import launch.MixinAgent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** The APR configuration screen on the client start with a server in the same process: it ticks, sends and gets its answer. */
class APRConfigurationClientStartTest {
	@Test
	void theScreenBuildsItsButtonsOnATickAndShowSetsTheCoreWhoseAnswerReachesTheScreenOnTheNextTick() {
		// The client is started before the server level is fetched.
		StartClient.start(MixinAgent.loader());
		ServerLevel level = TestServer.get().overworld();
		Minecraft minecraft = Minecraft.getInstance();
		BlockPos pos = new BlockPos(170_000, 100, 0);
		level.setBlock(pos, CursedBlocks.APR_CORE.get().defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = MenuTesting.player("apr_user", pos);
		// PacketWire.clientPlayer is set to this server player for the test and set back to null
		// at its end.
		PacketWire.clientPlayer = player;

		// Right-click on the unassembled core: the next tick opens the screen, whose containerTick builds the buttons from the snapshot.
		MenuTesting.use(player, pos, ItemStack.EMPTY);
		minecraft.tick();
		APRConfigurationScreen screen = assertInstanceOf(APRConfigurationScreen.class, minecraft.gui.screen());
		// The screen is a 176 by 166 panel centred in the window. Its button row is 146 pixels
		// below the panel's top.
		int left = (screen.width - 176) / 2, bottom = (screen.height - 166) / 2 + 146;
		// Add (8, 146) a chamber at the least radius, then show (116, 146): the core takes it, and show waits for the answer.
		screen.mouseClicked(new MouseButtonEvent(left + 8, bottom, new MouseButtonInfo(0, 0)), false);
		screen.mouseClicked(new MouseButtonEvent(left + 116, bottom, new MouseButtonInfo(0, 0)), false);
		APRCoreBlockEntity core = (APRCoreBlockEntity) level.getBlockEntity(pos);
		// The core already holds radius 6 right after the clicks, with no tick in between.
		assertArrayEquals(new int[] {6}, core.chamberRadii());
		Button show = (Button) screen.children().getLast();
		// The show button is the screen's last child. It stays inactive until the next tick brings
		// the core's answer.
		assertFalse(show.active);
		minecraft.tick();
		assertTrue(((Button) screen.children().getLast()).active);

		player.closeContainer();
		minecraft.tick();
		// The tick after closeContainer leaves no screen open.
		assertNull(minecraft.gui.screen());
		PacketWire.clientPlayer = null;
		player.discard();
	}
}
