/*
 * Tints fluid duct blocks by the fluid they carry: lookups with a world position read the duct
 * block entity's fluid type and map it through FluidPipeTintData, while lookups on any other block
 * entity, or without a position, return -1.
 */
package com.cytavo.client;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.cytavo.blockentity.network.FFDuctBlockEntity;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** {@link BlockTintSource} for fluid network ducts, tinted by the duct's fluid type. */
public final class FFBlockTintSource implements BlockTintSource {
	public static final FFBlockTintSource INSTANCE = new FFBlockTintSource();

	private FFBlockTintSource() {}

	/**
	 * Without a position no duct block entity can be looked up, so the fluid is unknown and -1 is
	 * returned.
	 */
	@Override public int color(BlockState state) { return -1; }

	public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
		return level.getBlockEntity(pos) instanceof FFDuctBlockEntity de
				? FluidPipeTintData.colorFor(de.fluidType())
				: -1;
	}

	public int colorAsTerrainParticle(BlockState state, BlockAndTintGetter level, BlockPos pos) {
		return this.colorInWorld(state, level, pos);
	}
}
