/*
 * Creates the SolBlasterBlockEntity and exposes items both on the core and at its cells. The
 * redstone state kept on the block entity is refreshed in two ways: in full when the entity loads
 * on a server, and for the single changed cell when a neighbour of any cell changes. All three
 * comparator hooks return true.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.SolBlasterBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sol Blaster block, the core of a multiblock structure.
 */
public final class SolBlasterBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
public SolBlasterBlock(BlockBehaviour.Properties properties) {
	super(properties);
}

@Override
public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
	return new SolBlasterBlockEntity(pos, state);
}

@Override
public MachineCaps caps() {
	return MachineCaps.of(CursedBlockEntities.SOL_BLASTER).items().itemsAtCells();
}

/** Comparator output is available on every formed cell. */
@Override
protected boolean hasAnalogOutputSignal(BlockState state) {
	return true;
}

@Override
protected boolean cellsHaveAnalogOutput() {
	return true;
}

/** Every cell can feed a comparator. */
@Override
protected boolean comparatorCellAt(int dx, int dy, int dz) {
	return true;
}

/** Neighbour changes on any cell refresh the core's redstone state via {@code SolBlasterBlockEntity.refreshRedstone}. */
@Override
public boolean wantsNeighborUpdates() {
	return true;
}

@Override
public void cellNeighborChanged(ServerLevel level, BlockPos corePos, BlockPos changedCell) {
	// If the lookup yields no SolBlasterBlockEntity at the core, the change is ignored. Otherwise
	// only the changed cell is passed on.
	if (ChunkUtil.blockEntityIfLoaded(level, corePos) instanceof SolBlasterBlockEntity be) be.refreshRedstone(changedCell);
}

@Override
public void hbm$blockEntityLoaded(ServerLevel level, BlockEntity blockEntity) {
	// The parent's load handling runs first. The cast then assumes this block's own entity type
	// and calls the no-argument refreshRedstone, not the per-cell version used above.
	super.hbm$blockEntityLoaded(level, blockEntity);
	((SolBlasterBlockEntity)blockEntity).refreshRedstone();
}
}
