/*
 * Six-slot machine block entity whose placement check admits a stack only into slot indices 0 to
 * 5, and only when Platform.canFitInsideContainerItems accepts that stack.
 */
package com.cytavo.blockentity.machine.storage;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class FFTankBlockEntity extends MachineBlockEntity {

	public FFTankBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.FF_TANK.get(), pos, state, 6);
	}

	@Override
	public boolean canPlaceItem(int slot,ItemStack stack) {
		// The bound matches the six slots given to the constructor, so index 6 or -1 fails before
		// the stack check runs.
		return slot >= 0 && slot < 6 && Platform.canFitInsideContainerItems(stack);
	}
}
