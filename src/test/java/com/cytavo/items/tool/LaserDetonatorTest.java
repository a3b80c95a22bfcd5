/*
 * Checks the laser detonator through the item's use and through the static
 * CursedLaserDetonator.fire and range methods. Aiming at a TEST_BOOM block sets it off: the block
 * turns to air, a LaserGlowPayload is sent and the player gets a chat message. Aiming at something
 * that is not a device, or into unloaded chunks, returns NO_DEVICE with a chat key naming the
 * reason. The beam's reach depends on sneaking and on whether the off hand is free.
 */
package com.cytavo.items.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.ItemTests;
import com.cytavo.packet.LaserGlowPayload;
import com.hbm.interfaces.TriggerResult;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The laser detonator sets off the bomb it points at, shows its beam and reports to the player. */
class LaserDetonatorTest {
	@Test
	void detonatorSetsOffTheAimedBomb() {
		ServerLevel level = TestServer.get().overworld();
		// The bomb is ten blocks south of the player ItemTests places, in the direction that
		// player faces.
		BlockPos bomb = new BlockPos(50180, 101, 10);
		level.setBlock(bomb, CursedBlocks.TEST_BOOM.get().defaultBlockState(), Block.UPDATE_ALL);
		ItemStack detonator = new ItemStack(ModItems.LASER_DETONATOR.get());
		ServerPlayer player = ItemTests.holding(level, "laser_user", new BlockPos(50180, 100, 0), detonator);
		try {
			int sent = PacketWire.sent().size();
			// A successful trigger returns CONSUME rather than SUCCESS.
			assertEquals(InteractionResult.CONSUME, detonator.getItem().use(level, player, InteractionHand.MAIN_HAND));
			assertTrue(level.getBlockState(bomb).isAir());
			assertFalse(TestServer.sentTo(player, LaserGlowPayload.class, sent).isEmpty());
			// Only the opening bracket of the last chat line is checked, not its full text.
			assertTrue(player.messages().getLast().getString().startsWith("["));
		} finally {
			player.discard();
		}
	}

	@Test
	void reportsMissingTargetsAndReachesFarOnlyCrouchingWithOneHandFree() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos wall = new BlockPos(50184, 101, 10);
		level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = ItemTests.holding(level, "laser_misser", new BlockPos(50184, 100, 0), new ItemStack(ModItems.LASER_DETONATOR.get()));
		try {
			// Stone is hit but is no device, which gives NO_DEVICE with the no_target key.
			assertEquals(TriggerResult.NO_DEVICE, CursedLaserDetonator.fire(level, player, InteractionHand.MAIN_HAND, true));
			assertTrue(player.messages().getLast().toString().contains("chat.cytavo.laser.no_target"));
			// turned away, the beam ends in chunks nothing has loaded
			player.setYRot(180F);
			assertEquals(TriggerResult.NO_DEVICE, CursedLaserDetonator.fire(level, player, InteractionHand.MAIN_HAND, true));
			assertTrue(player.messages().getLast().toString().contains("chat.cytavo.laser.out_of_range"));
			// 128 standing and 512 crouching. A second detonator in the off hand brings it back to
			// 128, even while crouching.
			assertEquals(128, CursedLaserDetonator.range(player));
			player.setShiftKeyDown(true);
			assertEquals(512, CursedLaserDetonator.range(player));
			player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.LASER_DETONATOR.get()));
			assertEquals(128, CursedLaserDetonator.range(player));
		} finally {
			player.discard();
		}
	}
}
