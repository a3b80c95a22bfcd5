/*
 * Holds no state or logic of its own; it only gives a block at a position the
 * TEST_BLACKHOLE_RENDER block entity type.
 */
package com.cytavo.blockentity;

import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class DebugBlackholeBlockEntity extends BlockEntity {
	public DebugBlackholeBlockEntity(BlockPos pos,BlockState state) {
		super(CursedBlockEntities.TEST_BLACKHOLE_RENDER.get(),pos,state);
	}
}
