package com.cytavo.blocks.machine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Core block of the high pressure boiler. It takes items and fluids in and out;
 * see {@link HPBoilerBlockEntity}.
 */
public final class HPBoilerBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {

	public HPBoilerBlock(Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state) {
		return new HPBoilerBlockEntity(pos,state);
	}

	@Override
	public MachineCaps caps() {
		// No power or FE is declared, since the boiler works from the heat below rather than from
		// energy input.
		return MachineCaps.of(CursedBlockEntities.HP_BOILER).items().fluidIn().fluidOut();
	}

	// The heat source below can change without any event of the boiler's own,
	// so re-read it whenever a neighbour of any cell changes.
	@Override
	public boolean wantsNeighborUpdates() {
		return true;
	}

	@Override
	public void cellNeighborChanged(ServerLevel level,BlockPos core,BlockPos cell) {
		BlockEntity blockEntity = level.getBlockEntity(core);
		if (blockEntity instanceof HPBoilerBlockEntity boiler)
			boiler.refreshHeatBelow();
	}
}
