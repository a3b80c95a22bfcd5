/*
 * A test block whose only behaviour is to create a DebugBlackholeBlockEntity at its position; it
 * implements plain EntityBlock, whose default getTicker returns null, so no ticker is supplied
 * here.
 */
package com.cytavo.blocks.test;

import com.cytavo.blockentity.DebugBlackholeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class DebugBlackholeBlock extends Block implements EntityBlock {
	public DebugBlackholeBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DebugBlackholeBlockEntity(pos, state);
	}
}
