/*
 * Horizontal machine block for the slop reactor. It creates a SlopBlockEntity, exposes power
 * output, items and FE, and opens its menu only when the structure checks as formed.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.machine.HorizontalMachineBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.inventory.BlockMenus;
import com.cytavo.blockentity.machine.SlopBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class SlopBlock extends HorizontalMachineBlock implements CapabilityBlock {
public SlopBlock(BlockBehaviour.Properties properties) {
	super(properties);
}

@Override
public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
	return new SlopBlockEntity(pos, state);
}

@Override
public MachineCaps caps() {
	// Every role other than POWER_OUT is allowed on all sides. Power output is offered only while
	// the structure is formed, and then only on the bottom face or the facing face. For example, a
	// formed reactor facing north gives power on DOWN and NORTH but not on UP.
	return MachineCaps.of(CursedBlockEntities.SLOP_REACTOR).powerOut().items().fe()
		.roleFaces(
			SlopBlockEntity.class,
			(blockEntity, side, role) -> role != NtmCapabilities.CapRole.POWER_OUT
				|| blockEntity.formed() && (side == Direction.DOWN || side == blockEntity.facing())
		);
}

@Override
protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
	if (!level.isClientSide()) {
		// The cast assumes a SlopBlockEntity exists at this position.
		SlopBlockEntity core = (SlopBlockEntity)level.getBlockEntity(pos);
		// The formation check runs again on each server-side use, and a failed check opens no
		// menu. SUCCESS is still returned on both sides either way.
		if (core.checkFormed(true)) BlockMenus.open(player, core);
	}
	return InteractionResult.SUCCESS;
}
}
