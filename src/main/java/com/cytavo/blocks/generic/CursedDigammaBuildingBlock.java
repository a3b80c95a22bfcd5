/*
 * Emits digamma from the block's centre on every random tick, with a fixed range and strength; the
 * block keeps no state of its own.
 */
package com.cytavo.blocks.generic;

import com.cytavo.hazard.CursedDigamma;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A dense building block of digamma-bearing material: nearly blast proof, and every random tick
 * it radiates digamma around itself.
 */
public final class CursedDigammaBuildingBlock extends Block {
	/** Reach of the emission in blocks. */
	private static final double RANGE = 32.0;
	/** Emission strength, the same as level 1 digammitite. */
	private static final float SOURCE = 10.0F;

	public CursedDigammaBuildingBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// The 0.5 offsets move the source from the block's corner to its centre: block 10, 64, -3
		// radiates from 10.5, 64.5, -2.5.
		CursedDigamma.radiate(level, pos.getX() + 0.5d, pos.getY() + 0.5d, pos.getZ() + 0.5d, RANGE, SOURCE);
	}
}
