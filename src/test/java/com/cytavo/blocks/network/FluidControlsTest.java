/*
 * Builds a vertical oil line: a providing barrel, a gauge duct, a hand valve and a receiving
 * barrel. Server ticks move the oil, and the test reads how much crossed and what the gauge
 * reports. It then calls the gauge's client tick to check how its needle turns. A second test
 * places a redstone valve alone and checks that its OPEN state and its node's openMask follow a
 * neighbouring redstone block while a hand use changes nothing.
 */
package com.cytavo.blocks.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.blockentity.network.DuctValveBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.control.types.DataValueFloat;
import com.hbm.api.fluidmk2.FluidPipeGraph;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blockentity.machine.storage.TransferMode;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Gauges read what flows through their duct; valves open and shut it by hand or by redstone. */
class FluidControlsTest {
	private final MinecraftServer server = TestServer.get();
	private final ServerLevel level = server.overworld();

	@Test
	void aGaugeReadsTheFlowAValveLetsThrough() {
		// Bottom to top: a barrel with 4000 mB at at, the gauge at +1, the valve at +2 and an
		// empty receiver at +3.
		BlockPos at = new BlockPos(40300, 100, 0);
		FluidBarrelBlockEntity from = barrel(at, 4000, TransferMode.PROVIDE);
		level.setBlock(at.above(), CursedBlocks.FLUID_DUCT_GAUGE_MDL.get().defaultBlockState(), Block.UPDATE_ALL);
		BlockPos valve = at.above(2);
		level.setBlock(valve, CursedBlocks.FLUID_DUCT_VALVE_MDL.get().defaultBlockState(), Block.UPDATE_ALL);
		FluidBarrelBlockEntity to = barrel(at.above(3), 0, TransferMode.RECEIVE);
		// Both duct blocks are retyped to oil, the fluid the barrels hold.
		FluidPipeBlock.retypeNode(level, at.above().asLong(), NTMFluids.OIL);
		FluidPipeBlock.retypeNode(level, valve.asLong(), NTMFluids.OIL);
		DuctGaugeBlockEntity gauge = (DuctGaugeBlockEntity) level.getBlockEntity(at.above());

		server.tickServer(() -> true);
		server.tickServer(() -> true);
		// The valve is placed shut, so after two ticks nothing has crossed and the gauge reads 0.
		assertEquals(0L, gauge.flowPerSecond());
		assertEquals(0, to.tank.getFill());

		ServerPlayer player = new ServerPlayer(level, "partd_valve");
		level.addFreshEntity(player);
		// An empty-hand use on the plain valve opens it at once, as the next assertion checks.
		level.getBlockState(valve).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(valve), Direction.NORTH, valve, false));
		assertTrue(level.getBlockState(valve).getValue(DuctValveBlock.OPEN));
		server.tickServer(() -> true);
		server.tickServer(() -> true);

		// Two more ticks carry all 4000 mB across. The gauge reports that as 4000 per second, and
		// its smoothed query value perSecSmooth also reads 4000.
		assertEquals(0, from.tank.getFill());
		assertEquals(4000, to.tank.getFill());
		assertEquals(4000L, gauge.flowPerSecond());
		assertEquals(4000F, ((DataValueFloat) gauge.getQueryData().get("perSecSmooth")).value());
		// The needle turns with the flow and stops short of a full turn past the maximum.
		gauge.tickClient();
		assertEquals(-144F, gauge.angle());
		assertTrue(gauge.maximum(1000L));
		gauge.tickClient();
		// A second client tick turns the needle further, to between -354 and -350 degrees, still
		// short of -360.
		assertTrue(gauge.angle() <= -350F && gauge.angle() >= -354F);
		assertFalse(gauge.maximum(0L));
	}

	@Test
	void aRedstoneValveFollowsItsSignalAndIgnoresHands() {
		BlockPos valve = new BlockPos(40310, 100, 0);
		level.setBlock(valve, CursedBlocks.FLUID_DUCT_VALVE_MDL_RS.get().defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = new ServerPlayer(level, "partd_rs_valve");
		level.addFreshEntity(player);
		level.getBlockState(valve).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(valve), Direction.NORTH, valve, false));
		// The redstone valve stays shut when used by hand.
		assertFalse(level.getBlockState(valve).getValue(DuctValveBlock.OPEN));

		level.setBlock(valve.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		assertTrue(level.getBlockState(valve).getValue(DuctValveBlock.OPEN));
		// A redstone block to the east opens it at once. Its node's openMask then has all six low
		// bits set (63), and it drops to 0 when the block is removed.
		assertEquals(63, FluidPipeGraph.graphAt(level, valve.asLong()).getNode(valve.asLong()).openMask);

		// The wheel swings open over ten client ticks.
		DuctValveBlockEntity wheel = (DuctValveBlockEntity) level.getBlockEntity(valve);
		for (int i = 0; i < 10; i++) wheel.tickClient();
		// After ten client ticks, angle at partial tick 1F reads 0 for the opened wheel.
		assertEquals(0F, DuctValveBlockEntity.angle(wheel.frame(), 1F));

		level.setBlock(valve.east(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertFalse(level.getBlockState(valve).getValue(DuctValveBlock.OPEN));
		assertEquals(0, FluidPipeGraph.graphAt(level, valve.asLong()).getNode(valve.asLong()).openMask);
	}

	/**
	 * Places a steel barrel and sets its tank to oil with the given fill and transfer mode. It
	 * returns the block entity so the test can read the tank later.
	 */
	private FluidBarrelBlockEntity barrel(BlockPos pos, int fill, TransferMode mode) {
		level.setBlock(pos, ModBlocks.BARREL_STEEL.get().defaultBlockState(), Block.UPDATE_ALL);
		FluidBarrelBlockEntity barrel = (FluidBarrelBlockEntity) level.getBlockEntity(pos);
		barrel.tank.setTankType(NTMFluids.OIL);
		barrel.tank.setFill(fill);
		barrel.setMode(mode);
		return barrel;
	}
}
