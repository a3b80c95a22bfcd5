/*
 * Turns one contaminated block back into a cleaner form and reports whether it acted. A fixed
 * table of waste soils, corium, gases and debris comes first and returns at once. A second group
 * resets wrecks, clears fallout and ash, turns balefire into fire and baleonite into slaked
 * sellafield. After that, the configured SOLINIUM_TRANSMUTATIONS map, keyed by the original block,
 * overrides the second group's result. A final table then handles grass, mycelium, trinitite and
 * taint.
 */
package com.cytavo.explosion;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.bomb.BalefireBlock;
import com.hbm.blocks.fluid.FiniteCoriumBlock;
import com.hbm.blocks.gas.DenseRadonGasBlock;
import com.hbm.blocks.gas.MeltdownGasBlock;
import com.hbm.blocks.gas.RadonGasBlock;
import com.hbm.blocks.gas.TombRadonGasBlock;
import com.hbm.blocks.generic.FalloutBlock;
import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.bomb.ThermonuclearAshBlock;
import com.cytavo.blocks.fluid.CursedBalecoriumBlock;
import com.cytavo.blocks.generic.BaleoniteBlock;
import com.cytavo.blocks.machine.pwr.PWRWreckBlock;
import com.cytavo.data.CursedExplosionData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class SoliniumTerrain {
	private SoliniumTerrain() {
	}

	public static boolean transmute(Level level, BlockPos pos, BlockState original) {
		Block block = original.getBlock();
		Block result = null;
		if (block == CursedBlocks.WASTE_DIRT.get() || block == CursedBlocks.SCORCHED_EARTH.get())
			result = soil(level);
		else if (block == CursedBlocks.WASTE_GRAVEL.get()) result = Blocks.GRAVEL;
		else if (block == CursedBlocks.WASTE_ICE.get()) result = Blocks.ICE;
		else if (block == CursedBlocks.WASTE_SAND.get()) result = Blocks.SAND;
		else if (block == CursedBlocks.WASTE_SANDSTONE.get()) result = Blocks.SANDSTONE;
		else if (block == CursedBlocks.WASTE_SAND_RED.get()) result = Blocks.RED_SAND;
		else if (block == CursedBlocks.WASTE_RED_SANDSTONE.get()) result = Blocks.RED_SANDSTONE;
		else if (block == CursedBlocks.WASTE_SNOW.get()) result = Blocks.SNOW;
		else if (block == CursedBlocks.WASTE_SNOW_BLOCK.get()) result = Blocks.SNOW_BLOCK;
		else if (block == CursedBlocks.WASTE_TERRACOTTA.get()) result = Blocks.TERRACOTTA;
		else if (block instanceof FiniteCoriumBlock || block instanceof CursedBalecoriumBlock
				|| block == ModBlocks.BLOCK_CORIUM.get() || block == ModBlocks.BLOCK_CORIUM_COBBLE.get()
				|| block == ModBlocks.SELLAFIELD.get())
			result = ModBlocks.SELLAFIELD_SLAKED.get();
		else if (block instanceof RadonGasBlock || block instanceof DenseRadonGasBlock
				|| block instanceof TombRadonGasBlock || block instanceof MeltdownGasBlock)
			result = Blocks.AIR;
		else if (block == ModBlocks.RBMK_DEBRIS_BURNING.get() || block == ModBlocks.RBMK_DEBRIS_RADIATING.get())
			result = ModBlocks.RBMK_DEBRIS.get();

		// A first-table match wins outright and the configured map is never consulted.
		if (result != null) {
			level.setBlock(pos, result.defaultBlockState(), Block.UPDATE_ALL);
			return true;
		}

		boolean handled = false;
		// A wreck that has its block entity is reset in place and counts as handled without any
		// block change.
		if (block instanceof PWRWreckBlock && level.getBlockEntity(pos) instanceof PWRWreckBlockEntity wreck) {
			wreck.initialise(wreck.display().original(), 0);
			handled = true;
		}
		if (block instanceof FalloutBlock || block instanceof ThermonuclearAshBlock) {
			result = Blocks.AIR;
			handled = true;
		}
		if (block instanceof BalefireBlock) {
			result = Blocks.FIRE;
			handled = true;
		}
		if (block instanceof BaleoniteBlock) {
			result = ModBlocks.SELLAFIELD_SLAKED.get();
			handled = true;
		}
		// The block is placed here, but the method continues, so a configured entry can overwrite
		// it.
		if (result != null) level.setBlock(pos, result.defaultBlockState(), Block.UPDATE_ALL);

		// The lookup uses the original block, not the one just placed.
		Block configured = CursedExplosionData.SOLINIUM_TRANSMUTATIONS.get().get(block);
		if (configured != null) {
			level.setBlock(pos, configured.defaultBlockState(), Block.UPDATE_ALL);
			return true;
		}
		// When nothing in this table matches, the method returns handled, which is true for
		// second-group blocks that were already changed or reset.
		if (block == Blocks.GRASS_BLOCK || block == Blocks.MYCELIUM
				|| block == ModBlocks.WASTE_EARTH.get() || block == ModBlocks.WASTE_MYCELIUM.get())
			result = soil(level);
		else if (block == ModBlocks.SELLAFIELD_SLAKED.get()) result = Blocks.STONE;
		else if (block == ModBlocks.WASTE_TRINITITE.get()) result = Blocks.SAND;
		else if (block == ModBlocks.WASTE_TRINITITE_RED.get()) result = Blocks.RED_SAND;
		else if (block == ModBlocks.TAINT.get()) result = ModBlocks.STONE_GNEISS.get();
		else return handled;
		level.setBlock(pos, result.defaultBlockState(), Block.UPDATE_ALL);
		return true;
	}

	private static Block soil(Level level) {
		// Two of the five rolls (0 and 1) give coarse dirt, so the split is 40% coarse dirt and
		// 60% dirt.
		return level.getRandom().nextInt(5) < 2 ? Blocks.COARSE_DIRT : Blocks.DIRT;
	}
}
