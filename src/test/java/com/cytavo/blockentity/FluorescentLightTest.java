/*
 * Checks a powered fluorescent lamp on the shared server. Filling its buffer lights its three
 * cells and places emitter blocks down a column of up to RANGE under each cell. A solid block in a
 * column ends that column above it, and removing the block restores the light. Once the power runs
 * out the lamp unlights and every emitter goes.
 */
package com.cytavo.blockentity;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.generic.FluorescentLightBlock;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FluorescentLightTest {
	/**
	 * Opening the overworld at class load starts the shared server once for all tests.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	private static boolean emitter(BlockPos pos) {
		return LEVEL.getBlockState(pos).is(CursedBlocks.LIGHT_EMITTER.get());
	}

	/** Whether the column under the lamp cell carries emitters exactly from depth 1 to depth last. */
	private static boolean lit(BlockPos cell, int last) {
		for (int depth = 1; depth <= com.cytavo.blocks.generic.LightEmitterBlock.RANGE; depth++)
			if (emitter(cell.below(depth)) != depth <= last) return false;
		return true;
	}

	@Test
	void poweredLampLightsItsThreeCellsAndTheColumnsBelowThemUntilThePowerRunsOut() {
		BlockPos core = new BlockPos(106_000, 110, 0);
		// With FACING north the test expects the three cells along x: west of the core, the core,
		// and east of it.
		LEVEL.setBlock(core, CursedBlocks.LIGHT_UNLIT.get().defaultBlockState().setValue(MultiblockCoreBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
		FluorescentLightBlockEntity lamp = assertInstanceOf(FluorescentLightBlockEntity.class, LEVEL.getBlockEntity(core));
		BlockPos[] cells = { core.west(), core, core.east() };
		lamp.setPower(FluorescentLightBlockEntity.CAPACITY);
		// A single tick is enough for the lamp to light its cells and fill the columns below.
		tick(1);
		for (BlockPos cell : cells) {
			assertTrue(LEVEL.getBlockState(cell).getValue(FluorescentLightBlock.LIT));
			assertTrue(lit(cell, 8));
		}
		// A block in a column cuts the light below it; taken away, the light comes back.
		LEVEL.setBlock(core.below(4), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		// A block at depth 4 leaves emitters only at depths 1 to 3 under the core, while the east
		// column keeps all 8.
		assertTrue(lit(core, 3));
		assertTrue(lit(core.east(), 8));
		LEVEL.setBlock(core.below(4), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertTrue(lit(core, 8));
		// Two units last twelve ticks.
		tick(14);
		assertEquals(0, lamp.getPower());
		for (BlockPos cell : cells) {
			assertFalse(LEVEL.getBlockState(cell).getValue(FluorescentLightBlock.LIT));
			assertTrue(lit(cell, 0));
		}
		// setPower rejects any value above CAPACITY with an exception rather than clamping it.
		assertThrows(IllegalArgumentException.class, () -> lamp.setPower(FluorescentLightBlockEntity.CAPACITY + 1));
	}
}
