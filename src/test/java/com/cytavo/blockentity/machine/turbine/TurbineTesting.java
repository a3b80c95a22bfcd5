/*
 * Places turbine parts already assembled along a shaft that runs east, gives the front port a
 * hot-steam identifier, and drives steam through a port tick by tick. component() underlies
 * front(), front() underlies assembled(), and assembled() underlies running(), each building the
 * layout that the next one extends. run() is the one place where steam is fed and drained.
 */
package com.cytavo.blockentity.machine.turbine;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.blocks.machine.turbine.TurbinePowerPortBlock;
import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/** What the turbine and port tests share: turbine parts placed assembled, facing west (the shaft runs east), and steam run through them. */
public final class TurbineTesting {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	private TurbineTesting() {}

	/** A component facing west, with its shaft line at the given position. */
	public static <T> T component(Block block, BlockPos shaft, Class<T> type) {
		TurbineComponentBlock component = (TurbineComponentBlock) block;
		// Parts are positioned by their shaft line, while the block entity sits at the core,
		// shaftHeight blocks below it. That core position is what placeAssembled takes and whose
		// entity is returned.
		BlockPos core = shaft.below(component.part().shaftHeight());
		component.placeAssembled(LEVEL, core, Direction.WEST);
		return assertInstanceOf(type, LEVEL.getBlockEntity(core));
	}

	/** Core, shaft and a 3x3 port identified for hot steam, at the given position. */
	public static TurbineFluidPortBlockEntity front(BlockPos at) {
		component(CursedBlocks.MODULAR_TURBINE_CORE.get(), at, TurbineCoreBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_SHAFT.get(), at.east(1), TurbineComponentBlockEntity.class);
		TurbineFluidPortBlockEntity port = component(CursedBlocks.MODULAR_TURBINE_3X3_PORT_TOP.get(), at.east(2), TurbineFluidPortBlockEntity.class);
		// Set directly on the block entity, skipping the item use a player would make.
		port.identifier(NTMFluids.HOTSTEAM);
		return port;
	}

	/** Hot steam fed in and the spent steam taken off as fast as pipes would, for the given ticks. */
	public static void run(TurbineFluidPortBlockEntity port, int ticks) {
		for (int t = 0; t < ticks; t++) {
			// Offers 2,000 of hot steam, then drains everything in the first sending tank so there
			// is room for output. Both happen before the tick that processes them.
			port.transferFluid(NTMFluids.HOTSTEAM, DataComponentPatch.EMPTY, 0, 2_000);
			port.useUpFluid(NTMFluids.STEAM, DataComponentPatch.EMPTY, 0, port.getSendingTanks()[0].getFill());
			tick(1);
		}
	}

	/** An assembled 3x3 turbine (three blades, a generator) at the position; returns its fluid port. */
	public static TurbineFluidPortBlockEntity assembled(BlockPos at) {
		TurbineFluidPortBlockEntity port = front(at);
		for (int i = 3; i <= 5; i++) component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(i), TurbineComponentBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), at.east(7), TurbineComponentBlockEntity.class);
		// A null result means assembly succeeded.
		assertNull(((TurbineCoreBlockEntity) LEVEL.getBlockEntity(at)).assemble());
		return port;
	}

	/** An {@link #assembled} turbine with a power port on the core's west face, run until it holds 10,000 HE. */
	public static TurbineCoreBlockEntity running(BlockPos at) {
		TurbineFluidPortBlockEntity port = assembled(at);
		TurbineCoreBlockEntity core = (TurbineCoreBlockEntity) LEVEL.getBlockEntity(at);
		// The power port sits on the core's west face, facing west, away from the shaft.
		LEVEL.setBlock(at.west(), CursedBlocks.MODULAR_TURBINE_PORT.get().defaultBlockState().setValue(TurbinePowerPortBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
		// Runs one tick at a time so the loop stops as soon as 10,000 is held, after at most 400
		// ticks; the assert fails if 400 ticks were not enough.
		for (int t = 0; t < 400 && core.getPower() < 10_000; t++) run(port, 1);
		assertTrue(core.getPower() >= 10_000, "power " + core.getPower());
		return core;
	}
}
