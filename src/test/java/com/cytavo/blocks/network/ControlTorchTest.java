/*
 * Places an unlit control torch beside a redstone valve and drives it with torch_set_state events.
 * After each broadcast, with no tick in between, the test checks the torch's LIT state, the
 * valve's OPEN state and the torch's output. A second test sends an unrelated event and checks the
 * torch stays dark.
 */
package com.cytavo.blocks.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** A control torch lights on a torch_set_state event and powers what stands beside and above it. */
class ControlTorchTest {
	private final ServerLevel level = TestServer.get().overworld();

	@Test
	void theTorchFollowsItsEventAndOpensARedstoneValve() {
		BlockPos torch = new BlockPos(40400, 100, 0);
		level.setBlock(torch, CursedBlocks.CONTROL_TORCH_UNLIT.get().defaultBlockState(), Block.UPDATE_ALL);
		BlockPos valve = torch.east();
		level.setBlock(valve, CursedBlocks.FLUID_DUCT_VALVE_MDL_RS.get().defaultBlockState(), Block.UPDATE_ALL);
		// No block is set at the panel. It is only the position the events are sent from.
		BlockPos panel = new BlockPos(40400, 100, 5);

		// The assertions follow the broadcast directly, so the torch and the valve must both
		// change inside that one call.
		send(panel, torch, 1F);
		assertTrue(level.getBlockState(torch).getValue(ControlTorchBlock.LIT));
		assertTrue(level.getBlockState(valve).getValue(DuctValveBlock.OPEN));
		assertEquals(15, level.getSignal(torch, Direction.EAST));
		// The block it stands on gets nothing; the block above is powered strongly.
		assertEquals(0, level.getSignal(torch, Direction.UP));
		// The direction names the way from the asking block to the torch. UP is the block below
		// asking and DOWN is the block above, and the direct signal is the strong power that
		// passes through that block.
		assertEquals(15, level.getBlockState(torch).getDirectSignal(level, torch, Direction.DOWN));

		// Sending 0F undoes all three in the same broadcast.
		send(panel, torch, 0F);
		assertFalse(level.getBlockState(torch).getValue(ControlTorchBlock.LIT));
		assertFalse(level.getBlockState(valve).getValue(DuctValveBlock.OPEN));
		assertEquals(0, level.getSignal(torch, Direction.EAST));
	}

	@Test
	void otherEventsLeaveTheTorchAlone() {
		BlockPos torch = new BlockPos(40410, 100, 0);
		level.setBlock(torch, CursedBlocks.CONTROL_TORCH_UNLIT.get().defaultBlockState(), Block.UPDATE_ALL);
		ControlEventSystem.get(level).broadcastEvent(torch.north(), ControlEvent.newEvent("tick").set(ControlEvents.TIME, 1F), torch);
		assertFalse(level.getBlockState(torch).getValue(ControlTorchBlock.LIT));
	}

	/**
	 * In these tests TORCH_IS_ON 1F lights the torch and 0F puts it out.
	 */
	private void send(BlockPos from, BlockPos torch, float on) {
		ControlEventSystem.get(level).broadcastEvent(from, ControlEvent.newEvent("torch_set_state").set(ControlEvents.TORCH_IS_ON, on), torch);
	}
}
