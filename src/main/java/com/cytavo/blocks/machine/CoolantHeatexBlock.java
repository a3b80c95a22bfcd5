package com.cytavo.blocks.machine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Core block of the coolant heat exchanger. It takes power, fluids in and out,
 * items and FE; the work is done by {@link CoolantHeatexBlockEntity}.
 */
public final class CoolantHeatexBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {

	public CoolantHeatexBlock(Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state) {
		return new CoolantHeatexBlockEntity(pos,state);
	}

	@Override
	public MachineCaps caps() {
		// Capabilities are declared against the COOLANT_HEATEX entity type: power in, fluids in
		// and out, items and FE. Any capability left out here is not declared for the machine.
		return MachineCaps.of(CursedBlockEntities.COOLANT_HEATEX).powerIn().fluidIn().fluidOut().items().fe();
	}
}
