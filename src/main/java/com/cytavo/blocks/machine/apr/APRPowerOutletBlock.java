/*
 * Power output block for the APR: a plain Block that creates APRPowerOutletBlockEntity under the
 * APR_OUTLET type. Its capability set declares power output and FE, then filters it per side
 * through a predicate on the outlet and the queried direction.
 */
package com.cytavo.blocks.machine.apr;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.apr.APRPowerOutletBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/// APR power provider, exposed on its downward face only.
public final class APRPowerOutletBlock extends Block implements TickingEntityBlock, CapabilityBlock {
	public APRPowerOutletBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Like the other APR blocks, the type is read from its registry handle each time a block
		// entity is made.
		return new APRPowerOutletBlockEntity(CursedBlockEntities.APR_OUTLET.get(), pos, state);
	}

	@Override
	public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.APR_OUTLET).powerOut().fe()
			.faces(APRPowerOutletBlockEntity.class, (outlet, side) -> side == Direction.DOWN);
	}
}
