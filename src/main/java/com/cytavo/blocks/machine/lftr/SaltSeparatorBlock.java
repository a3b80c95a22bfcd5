/*
 * Core block of the salt separator multiblock, creating a SaltSeparatorBlockEntity and declaring
 * its capabilities. It offers power and FE input and fluid input and output, and it exposes items
 * through itemsAtCells rather than the plain items used by the mixing vat. Unlike the vat, it does
 * not override contextualGeometry.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SaltSeparatorBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
	public SaltSeparatorBlock(Properties properties) {
		super(properties);
	}

	@Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new SaltSeparatorBlockEntity(position, state);
	}

	@Override public MachineCaps caps() {
		return MachineCaps.of(CursedBlockEntities.SALT_SEPARATOR).powerIn().fluidIn()
				.fluidOut()
				.itemsAtCells()
				.fe();
	}
}
