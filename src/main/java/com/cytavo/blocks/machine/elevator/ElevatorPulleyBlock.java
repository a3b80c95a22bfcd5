/*
 * Acts as the elevator pulley's multiblock core, creating an ElevatorPulleyBlockEntity and
 * declaring a single FE power input limited to the downward side.
 */
package com.cytavo.blocks.machine.elevator;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/// The elevator pulley multiblock core.
public final class ElevatorPulleyBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
	public ElevatorPulleyBlock(BlockBehaviour.Properties props) {
		super(props);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ElevatorPulleyBlockEntity(pos, state);
	}

	/// FE input on the bottom face only.
	@Override
	public MachineCaps caps() {
		// The face predicate ignores its first argument and is true only for DOWN. Unlike the DFC
		// pieces, these ports do not depend on any runtime setting.
		return MachineCaps.of(CursedBlockEntities.ELEVATOR_PULLEY)
			.powerIn().fe().faces(ElevatorPulleyBlockEntity.class, (p, s) -> s == Direction.DOWN);
	}
}
