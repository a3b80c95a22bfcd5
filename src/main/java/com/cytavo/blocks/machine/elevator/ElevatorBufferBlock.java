/*
 * Ties the elevator buffer's multiblock core to its ticking block entity. Multiblock handling
 * comes from MultiblockCoreBlock, and per-tick work comes from ElevatorBufferBlockEntity.
 */
package com.cytavo.blocks.machine.elevator;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.cytavo.blockentity.machine.elevator.ElevatorBufferBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/// The elevator buffer multiblock core. A cabin falling onto any of its cells is damped from the
/// core's height plus 3; the block entity watches the column above for the cabin on the client.
public final class ElevatorBufferBlock extends MultiblockCoreBlock implements TickingEntityBlock {
	public ElevatorBufferBlock(BlockBehaviour.Properties props) {
		super(props);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Every core gets its own buffer entity, which the ticking interface then drives.
		return new ElevatorBufferBlockEntity(pos, state);
	}
}
