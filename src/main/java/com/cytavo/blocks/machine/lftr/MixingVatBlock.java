/*
 * Core block of the mixing vat multiblock, creating a MixingVatBlockEntity. Through caps it
 * declares which connections the machine offers: power and FE input, fluid input and output, and
 * items. contextualGeometry returns true, as it does for the arbitrary MSR block.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MixingVatBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
	public MixingVatBlock(Properties properties) {
		super(properties);
	}

	@Override public boolean contextualGeometry() { return true; }

	@Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new MixingVatBlockEntity(position, state);
	}

	@Override public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.MIXINGVAT)
				.powerIn()
				.fluidIn()
				.fluidOut()
				.items()
				.fe();
	}
}
