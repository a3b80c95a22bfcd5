package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.packet.LaserGlowPayload;
import com.cytavo.packet.LaserPointRequest;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import com.mojang.blaze3d.platform.InputConstants;

import example.StartClient;
import launch.MixinAgent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The client start with a server in the same process: the laser key asks the server for a beam. */
class LaserClientStartTest {
	@Test
	void theLaserKeySendsOnePointRequestPerPressOnlyWithTheDetonator() {
		StartClient.start(MixinAgent.loader());
		Minecraft minecraft = Minecraft.getInstance();
		// The player looks east and down at a stone block, with a detonator on the server and on the client.
		TestServer.get().overworld().setBlock(new BlockPos(150_003, 100, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = TestServer.player("laser_pointer", 150_000.5, 100, 0.5);
		player.setYRot(-90);
		player.setXRot(20);
		player.getInventory().setItem(0, new ItemStack(ModItems.LASER_DETONATOR.get()));
		PacketWire.clientPlayer = player;
		// The client joins as the host's client does: its level holds the player's chunk with the biomes the server sends, its player stands where the server's does.
		minecraft.level = new ClientLevel(Level.OVERWORLD, TestServer.get().registryAccess());
		minecraft.level.getChunk(150_000 >> 4, 0).fillBiomesFromNoise(TestServer.get().overworld()::getNoiseBiome);
		minecraft.player = new LocalPlayer(minecraft.level, "laser_pointer") {};
		minecraft.player.setPos(150_000.5, 100, 0.5);
		minecraft.player.getInventory().setItem(0, new ItemStack(ModItems.LASER_DETONATOR.get()));
		int start = PacketWire.sent().size();
		try {
			// R, by its GLFW code as the keyboard reports it, is the mapping's default; the server answers the press with the beam, and the key held over a second tick sends nothing more.
			KeyEvent key = new KeyEvent(InputConstants.KEY_R, 0, 0);
			minecraft.keyboardHandler.keyPress(InputConstants.PRESS, key);
			minecraft.tick();
			assertEquals(1, requests(start));
			assertEquals(1, TestServer.sentTo(player, LaserGlowPayload.class, start).size());
			minecraft.tick();
			assertEquals(1, requests(start));
			minecraft.keyboardHandler.keyPress(InputConstants.RELEASE, key);
			minecraft.tick();

			// Without the detonator a press sends nothing.
			minecraft.player.getInventory().setItem(0, ItemStack.EMPTY);
			minecraft.keyboardHandler.keyPress(InputConstants.PRESS, key);
			minecraft.tick();
			minecraft.keyboardHandler.keyPress(InputConstants.RELEASE, key);
			assertEquals(1, requests(start));
		} finally {
			minecraft.player = null;
			minecraft.level = null;
			PacketWire.clientPlayer = null;
			player.discard();
		}
	}

	/** The laser_point requests sent from the given index of {@link PacketWire#sent()} on. */
	private static long requests(int from) {
		return PacketWire.sent().subList(from, PacketWire.sent().size()).stream().filter(sent -> !sent.clientbound() && sent.payload() instanceof LaserPointRequest).count();
	}
}
