/*
 * A block with no state of its own. It exists to create a ticking RBMKSmokeBlockEntity at its
 * position, and all its behaviour lives in that entity.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.blocks.TickingEntityBlock;
import com.cytavo.blockentity.machine.pwr.RBMKSmokeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Smoking debris left on top of a melted-down RBMK. Its block entity holds the smoke's scale and
 * puffs smoke on the client.
 */
public final class RBMKSmokeBlock extends Block implements TickingEntityBlock {
	public RBMKSmokeBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Each debris block gets its own smoke entity, which the ticking interface drives.
		return new RBMKSmokeBlockEntity(pos, state);
	}
}
