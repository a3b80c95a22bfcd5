/*
 * Binds the RBMKRodReaSimBlock rod behaviour to the RBMK_REALERSIM block entity type. caps()
 * declares capabilities for that type, beType() returns the registered type, and createCore builds
 * a CursedRealerSimBlockEntity at the core position.
 */
package com.cytavo.blocks.machine.rbmk;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blocks.machine.rbmk.RBMKRodReaSimBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.rbmk.CursedRealerSimBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Realer simulant RBMK rod block: a {@link RBMKRodReaSimBlock} backed by its
 * own block entity type.
 */
public final class CursedRealerSimBlock extends RBMKRodReaSimBlock {
	public CursedRealerSimBlock(BlockBehaviour.Properties props, boolean moderated) { super(props, moderated); }

	@Override public MachineCaps caps() {
		// Capabilities are declared for RBMK_REALERSIM, the same entry that beType() returns, so
		// capability lookups and the block's own entity type stay aligned.
		return MachineCaps.of(CursedBlockEntities.RBMK_REALERSIM).itemsAtCells();
	}

	@Override protected BlockEntityType<? extends RBMKBaseBlockEntity> beType() {
		return CursedBlockEntities.RBMK_REALERSIM.get();
	}

	@Override protected RBMKBaseBlockEntity createCore(BlockPos pos, BlockState state) {
		return new CursedRealerSimBlockEntity(pos, state);
	}
}
