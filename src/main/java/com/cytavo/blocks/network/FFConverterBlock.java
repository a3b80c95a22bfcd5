/*
 * Fissile converter block. It creates an FFConverterBlockEntity at each position. Through caps()
 * it declares fluid input and limits which faces count as fluid faces.
 */
package com.cytavo.blocks.network;

import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.network.FFConverterBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The fissile converter block. */
public final class FFConverterBlock extends FFUtilityBlock implements CapabilityBlock {
	/**
	 * Creates the fissile converter.
	 *
	 * @param properties inherited utility properties
	 */
	public FFConverterBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** {@inheritDoc} */
	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new FFConverterBlockEntity(position, state);
	}

	/** {@inheritDoc} */
	@Override
	public MachineCaps caps() {
		// A face passes when its side is null or is opposite the converter's facing. For example,
		// a converter facing north accepts fluid on its south face and on side-less queries only.
		return MachineCaps.of(CursedBlockEntities.FF_CONVERTER).fluidIn()
				.fluidFaces(FFConverterBlockEntity.class,
						(converter, face) -> face.side() == null ||
								face.side() == converter.facing().getOpposite());
	}
}
