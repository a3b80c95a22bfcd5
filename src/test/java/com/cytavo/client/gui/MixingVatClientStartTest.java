/*
 * Starts the game client in the same process as a server, places a mixing vat and puts 500 units
 * of fluid in its output tank. It then opens the vat's menu for a server player and ticks the
 * client so the screen appears. A single right click on the screen must empty the tank on the
 * server side. PacketWire.clientPlayer ties the client's packets to that server player for the
 * duration of the test and is reset to null afterwards.
 */
package com.cytavo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.inventory.container.MenuTesting;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.hbm.packet.PacketWire;

import example.StartClient;
import launch.MixinAgent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The mixing vat's screen on the client start, with its server in the same process. */
class MixingVatClientStartTest {
	@Test
	void theClearButtonEmptiesTheVatsOutputOnTheServer() {
		StartClient.start(MixinAgent.loader());
		Minecraft minecraft = Minecraft.getInstance();
		// The x of 160,000 keeps the vat away from the positions that the other client-start tests
		// in this document use.
		BlockPos pos = new BlockPos(160_000, 100, 0);
		MenuTesting.place("cytavo:mixingvat", pos);
		MixingVatBlockEntity vat = (MixingVatBlockEntity) MenuTesting.level().getBlockEntity(pos);
		// fill with true returns the amount it accepted, so 500 proves the whole stack went in.
		// The later empty check can then only pass because of the click.
		assertEquals(500, vat.output.fill(new TaggedFluidStack(CursedFluids.fluoride(), 500), true));
		ServerPlayer player = MenuTesting.player("vat_clearer", pos);
		// Packets sent by the in-process client are handled as this server player.
		PacketWire.clientPlayer = player;
		MenuTesting.use(player, pos, ItemStack.EMPTY);
		// The client tick processes the menu opening, and only after it is the vat screen current.
		minecraft.tick();
		MixingVatScreen screen = assertInstanceOf(MixingVatScreen.class, minecraft.gui.screen());

		// A right click on the void button (156, 39 on the 210 x 203 image) clears the output tank.
		screen.mouseClicked(new MouseButtonEvent((screen.width - 210) / 2 + 158, (screen.height - 203) / 2 + 41, new MouseButtonInfo(1, 0)), false);
		// This is checked with no tick in between, so the clear has to be applied on the server
		// within the click call itself.
		assertTrue(vat.output.contents().isEmpty());
		player.closeContainer();
		// The tick lets the client drop the screen once the menu is closed.
		minecraft.tick();
		// Resetting this keeps later tests from routing their packets to a discarded player.
		PacketWire.clientPlayer = null;
		player.discard();
	}
}
