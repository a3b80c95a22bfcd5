/*
 * Runs the real client and the test server in one process to follow two round trips between a
 * screen and its server menu. A screwdriver opens a crate's label menu, and clicking Done must
 * close the menu on the server at once and the screen on the next client tick. A right click on
 * the boiler's screen sends a request, and the server's answer overwrites the text field only
 * after a client tick. PacketWire.clientPlayer routes the client's packets to the server player
 * until the test resets it.
 */
package com.cytavo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.CrateLabelPayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import example.StartClient;
import launch.MixinAgent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The client start with a server in the same process: screens open from their server menus, and clicks and replies go both ways. */
class ScreensClientStartTest {
	@Test
	void aMenuOpensItsScreenWhosePressReachesTheServerAndWhoseReplyReachesTheScreen() {
		StartClient.start(MixinAgent.loader());
		ServerLevel level = TestServer.get().overworld();
		Minecraft minecraft = Minecraft.getInstance();
		BlockPos crate = new BlockPos(140_000, 100, 0);
		level.setBlock(crate, ModBlocks.CRATE_IRON.get().defaultBlockState(), Block.UPDATE_ALL);
		// The player stands 1.5 blocks north of the crate's centre, facing its north face.
		ServerPlayer player = TestServer.player("screen_user", crate.getX() + .5, crate.getY(), crate.getZ() - 1.5);
		PacketWire.clientPlayer = player;

		// A screwdriver on the crate's face opens the label menu on the server, and its screen on the client.
		player.getInventory().setItem(0, new ItemStack(ModItems.SCREWDRIVER.get()));
		// The hit sits at the crate's minimum z, which is its north face, with the side given as
		// NORTH.
		BlockHitResult face = new BlockHitResult(new Vec3(crate.getX() + .5, crate.getY() + .5, crate.getZ()), Direction.NORTH, crate, false);
		// Calling useOn directly skips client-side interaction handling; the menu is opened on the
		// server by this call.
		player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, face));
		minecraft.tick();
		CrateLabelScreen label = assertInstanceOf(CrateLabelScreen.class, minecraft.gui.screen());
		// The screen's menu is the very object the server player holds, not a copy of it.
		assertSame(player.containerMenu, label.getMenu());
		// Done (8, 18 on the 176 x 186 image) sends crate_label(255, ""): the server closes the menu and the screen closes.
		label.mouseClicked(new MouseButtonEvent((label.width - 176) / 2 + 8, (label.height - 186) / 2 + 18, new MouseButtonInfo(0, 0)), false);
		// This is checked before any tick, so the server closes the menu within the click call.
		assertSame(player.inventoryMenu, player.containerMenu);
		minecraft.tick();
		// The screen only goes away once the client ticks.
		assertNull(minecraft.gui.screen());

		// The boiler's right-click area asks for compression 10; the server's reply, 4, reaches the open screen's field on the next tick.
		BlockPos boiler = crate.east(4);
		level.setBlock(boiler, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		level.getBlockState(boiler).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(boiler), Direction.UP, boiler, false));
		minecraft.tick();
		HPBoilerScreen screen = assertInstanceOf(HPBoilerScreen.class, minecraft.gui.screen());
		// The boiler screen's first child is its compression field.
		EditBox field = (EditBox) screen.children().getFirst();
		field.setValue("10");
		// Button 1 is a right click on the point 88, 52 of the 176 × 185 image.
		screen.mouseClicked(new MouseButtonEvent((screen.width - 176) / 2 + 88, (screen.height - 185) / 2 + 52, new MouseButtonInfo(1, 0)), false);
		// The reply has not been applied yet, so the field still shows what was typed.
		assertEquals("10", field.getValue());
		minecraft.tick();
		// After one tick the server's value replaces the typed 10.
		assertEquals("4", field.getValue());
		player.closeContainer();
		minecraft.tick();
		assertNull(minecraft.gui.screen());
		PacketWire.clientPlayer = null;
		player.discard();
	}
}
