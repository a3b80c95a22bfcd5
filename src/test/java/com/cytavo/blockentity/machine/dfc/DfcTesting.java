/*
 * Builds fusion-core test rigs in the overworld of the shared test server. load asks for the area
 * around a spot, and place sets a block and hands back its block entity. core fills a freshly
 * placed core, and Ring.around sets up its three components four blocks out. Call core before
 * Ring.around, since only core loads the area.
 */
package com.cytavo.blockentity.machine.dfc;

import com.cytavo.TestServer;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** What the DFC tests share: its blocks placed, a fuelled core, and the ring of components that runs it. */
public final class DfcTesting {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	private DfcTesting() {}

	/** Loads the chunks around a place, as a player standing there would. */
	public static void load(BlockPos at) {
		TestServer.loadAround(at, 3);
	}

	/**
	 * The cast is unchecked: the type the caller assigns to must match the block entity the state
	 * creates, or a ClassCastException arises at the caller. A state with no block entity gives
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends BlockEntity> T place(BlockPos at, BlockState state) {
		LEVEL.setBlock(at, state, Block.UPDATE_ALL);
		return (T) LEVEL.getBlockEntity(at);
	}

	public static <T extends BlockEntity> T component(BlockPos at, Block block, Direction facing) {
		// Each component is placed with FACING set, so it points the way the caller names rather
		// than in its default direction.
		return place(at, block.defaultBlockState().setValue(CoreComponentBlock.FACING, facing));
	}

	/** A core in loaded chunks with a singularity core, full deuterium and tritium tanks and, if asked, two tungsten catalysts. */
	public static DfcChamberBlockEntity core(BlockPos at, boolean catalysts) {
		load(at);
		DfcChamberBlockEntity core = place(at, ModBlocks.DFC_CORE.get().defaultBlockState());
		// Catalysts go into slots 0 and 2, either side of the singularity core in slot 1. A core
		// built without them has only its middle slot filled.
		if (catalysts) {
			core.setItem(0, new ItemStack(ModItems.AMS_CATALYST_TUNGSTEN.get()));
			core.setItem(2, new ItemStack(ModItems.AMS_CATALYST_TUNGSTEN.get()));
		}
		core.setItem(1, new ItemStack(ModItems.AMS_CORE_SING.get()));
		core.tanks[0].setTankType(NTMFluids.DEUTERIUM);
		core.tanks[0].setFill(128_000);
		core.tanks[1].setTankType(NTMFluids.TRITIUM);
		core.tanks[1].setFill(128_000);
		return core;
	}

	/** An emitter west, an absorber east and a stabilizer north of a core, four blocks out and facing it: powered, cooled, on and lensed. */
	public record Ring(DfcEmitterBlockEntity emitter, DfcReceiverBlockEntity absorber, DfcStabilizerBlockEntity stabilizer) {
		public static Ring around(BlockPos core) {
			DfcEmitterBlockEntity emitter = component(core.relative(Direction.WEST, 4), ModBlocks.DFC_EMITTER.get(), Direction.EAST);
			DfcReceiverBlockEntity absorber = component(core.relative(Direction.EAST, 4), ModBlocks.DFC_RECEIVER.get(), Direction.WEST);
			DfcStabilizerBlockEntity stabilizer = component(core.relative(Direction.NORTH, 4), ModBlocks.DFC_STABILIZER.get(), Direction.SOUTH);
			// Only fill levels are set on the emitter and absorber tanks, 64,000 each, and their
			// fluid type is left as placed. The stabilizer gets twice the emitter's power.
			emitter.power = 1_000_000_000L;
			emitter.tank.setFill(64_000);
			emitter.isOn = true;
			absorber.tank.setFill(64_000);
			stabilizer.power = 2_000_000_000L;
			stabilizer.setItem(0, new ItemStack(ModItems.AMS_LENS.get()));
			return new Ring(emitter, absorber, stabilizer);
		}
	}
}
