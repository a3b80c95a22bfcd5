/*
 * Tests the elevator spawn items and the elevator radio. The cabin item, used in the air, looks
 * for a pulley above that faces the same way as the player and hangs a cabin under it. The
 * counterweight item, used on a shaft block, hangs a weight beside that block. A failed placement
 * returns FAIL, keeps the stack and sends the player an error message. The radio opens its menu,
 * and an action payload writes the chosen ElevatorRadioData both to that menu and to the radio
 * still in the hand.
 */
package com.cytavo.items.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.elevator.ElevatorShaftBlock;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;
import com.cytavo.inventory.container.ElevatorRadioMenu;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.cytavo.packet.ElevatorRadioActionPayload;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Elevator spawn items hang a cabin or a counterweight on a pulley; the radio writes its selection. */
class ElevatorItemsTest {
	@Test
	void cabinAndCounterweightHangOnThePulleyAbove() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pulleyPos = new BlockPos(50050, 110, 0);
		// The pulley stands 10 blocks above the player's feet and one block north of them.
		level.setBlock(pulleyPos, CursedBlocks.ELEVATOR_PULLEY.get().defaultBlockState().setValue(MultiblockCoreBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
		ElevatorPulleyBlockEntity pulley = (ElevatorPulleyBlockEntity) level.getBlockEntity(pulleyPos);
		// standing south of the column, facing north like the pulley: the cabin goes 1.5 blocks ahead
		ItemStack cabinItem = new ItemStack(CursedItems.EV_SPAWN.get());
		ServerPlayer player = ItemTests.holding(level, "elevator_builder", new BlockPos(50050, 100, 1), cabinItem);
		// Yaw 180 faces north, which matches the pulley's NORTH facing.
		player.setYRot(180F);
		try {
			assertEquals(InteractionResult.SUCCESS, cabinItem.getItem().use(level, player, InteractionHand.MAIN_HAND));
			assertTrue(cabinItem.isEmpty());
			ElevatorCabinEntity cabin = pulley.cabin();
			// The cabin is centred on the pulley's column at x 50050.5, z 0.5, and sits at y
			// 100.1, just above the player's feet.
			assertEquals(new Vec3(50050.5, 100.1, 0.5), cabin.position());
			// the counterweight: used on a shaft block whose facing points at the pulley's column
			BlockPos shaft = new BlockPos(50051, 104, 0);
			// Facing WEST from x 50051 points at x 50050, the pulley's column.
			level.setBlock(shaft, CursedBlocks.ELEVATOR_SHAFT.get().defaultBlockState().setValue(ElevatorShaftBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
			ItemStack weightItem = new ItemStack(CursedItems.WEIGHT_SPAWN.get());
			player.setItemInHand(InteractionHand.MAIN_HAND, weightItem);
			var hit = new BlockHitResult(Vec3.atCenterOf(shaft), Direction.SOUTH, shaft, false);
			assertEquals(InteractionResult.SUCCESS, weightItem.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
			assertTrue(weightItem.isEmpty());
			var weights = level.getEntitiesOfClass(ElevatorWeightEntity.class, new AABB(shaft).inflate(1), weight -> true);
			assertEquals(1, weights.size());
			// The weight sits 0.4 east of the shaft block's centre, on the side away from the
			// pulley.
			assertEquals(50051.5 + 0.4, weights.getFirst().getX(), 1e-9);
		} finally {
			player.discard();
		}
	}

	@Test
	void misplacedSpawnsFailWithTheirMessage() {
		ServerLevel level = TestServer.get().overworld();
		ItemStack cabinItem = new ItemStack(CursedItems.EV_SPAWN.get());
		// Nothing stands above x 50060 yet, so the first use finds no pulley.
		ServerPlayer player = ItemTests.holding(level, "elevator_misuser", new BlockPos(50060, 100, 1), cabinItem);
		try {
			// no pulley above
			assertEquals(InteractionResult.FAIL, cabinItem.getItem().use(level, player, InteractionHand.MAIN_HAND));
			// a pulley facing another way than the player
			level.setBlock(new BlockPos(50060, 108, 0), CursedBlocks.ELEVATOR_PULLEY.get().defaultBlockState().setValue(MultiblockCoreBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
			// The pulley faces EAST while yaw 180 faces north, so the direction check fails.
			player.setYRot(180F);
			assertEquals(InteractionResult.FAIL, cabinItem.getItem().use(level, player, InteractionHand.MAIN_HAND));
			// the weight needs a shaft block
			ItemStack weightItem = new ItemStack(CursedItems.WEIGHT_SPAWN.get());
			player.setItemInHand(InteractionHand.MAIN_HAND, weightItem);
			// The target at y 99 is never set to a shaft block.
			BlockPos ground = new BlockPos(50062, 99, 0);
			var hit = new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false);
			assertEquals(InteractionResult.FAIL, weightItem.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
			// Every failure leaves both stacks with their single item.
			assertEquals(1, cabinItem.getCount());
			assertEquals(1, weightItem.getCount());
			// There are three messages, one per failure, in the order pulley, direction, then the
			// weight's.
			assertEquals(3, player.messages().size());
			assertTrue(player.messages().getFirst().toString().contains("item.cytavo.ev_spawn.error.pulley"));
			assertTrue(player.messages().get(1).toString().contains("item.cytavo.ev_spawn.error.direction"));
		} finally {
			player.discard();
		}
	}

	@Test
	void radioMenuWritesTheSelectionToTheRadioInHand() {
		ServerLevel level = TestServer.get().overworld();
		ItemStack radio = new ItemStack(CursedItems.EV_RADIO.get());
		ServerPlayer player = ItemTests.holding(level, "elevator_dj", new BlockPos(50064, 100, 0), radio);
		try {
			// Using the radio opens an ElevatorRadioMenu as the player's container menu.
			assertEquals(InteractionResult.SUCCESS, radio.getItem().use(level, player, InteractionHand.MAIN_HAND));
			ElevatorRadioMenu menu = assertInstanceOf(ElevatorRadioMenu.class, player.containerMenu);
			ElevatorRadioData selection = new ElevatorRadioData(1, -1, 0);
			PacketWire.clientPlayer = player;
			// The payload carries the open menu's containerId with the selection, and it is
			// handled as coming from clientPlayer.
			PacketWire.sendToServer(new ElevatorRadioActionPayload(menu.containerId, selection));
			assertEquals(selection, radio.get(CursedDataComponents.RADIO.get()));
			assertEquals(selection, menu.selection());
			// a radio that has left the hand is not written
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CursedItems.EV_RADIO.get()));
			PacketWire.sendToServer(new ElevatorRadioActionPayload(menu.containerId, ElevatorRadioData.SILENT));
			assertEquals(selection, radio.get(CursedDataComponents.RADIO.get()));
		} finally {
			// clientPlayer is static, so it is cleared to stop other tests from sending as this
			// player.
			PacketWire.clientPlayer = null;
			player.discard();
		}
	}
}
