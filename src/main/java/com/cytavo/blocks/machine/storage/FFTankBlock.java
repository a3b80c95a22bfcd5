/*
 * Multiblock tank core. newBlockEntity creates an FFTankBlockEntity for the position, and caps()
 * exposes the item capability for the FF_TANK block entity type.
 */
package com.cytavo.blocks.machine.storage;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.storage.FFTankBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Multiblock tank core. */
public final class FFTankBlock extends MultiblockCoreBlock implements CapabilityBlock, EntityBlock {

	public FFTankBlock(BlockBehaviour.Properties props) {
		super(props);
	}

	/**
	 * Returns true to opt this block into the parent's contextual geometry handling.
	 */
	@Override public boolean contextualGeometry() { return true; }

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// There is no cell-state check here, so every state of this block receives its own tank
		// block entity.
		return new FFTankBlockEntity(pos, state);
	}

	@Override
	public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.FF_TANK).items();
	}
}
