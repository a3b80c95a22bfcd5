/*
 * A plain block whose only behaviour is adding a fixed radiation amount at its own position on
 * each random tick. It gets those ticks only if its properties enable random ticking.
 */
package com.cytavo.blocks.generic;

import com.hbm.handler.radiation.RadiationSystemNT;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ore that solidifies out of flowing corium (chernobylite from plain corium, zetalite from
 * balefire corium). It stays radioactive: every random tick adds radiation at its position.
 * Molten corium never turns it into baleonite.
 */
public final class CoriumOreBlock extends Block {
	/** Radiation added per random tick. */
	private static final double RADIATION = 10.0D;

	public CoriumOreBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// The amount never varies, so the rate of radiation follows the world's random tick speed
		// alone.
		RadiationSystemNT.incrementRad(level, pos, RADIATION);
	}
}
