/*
 * Fluid port block that always accepts fluids, with a PWRPortBlockEntity and the same topology and
 * neutron flags as the peripheral blocks.
 */
package com.cytavo.blocks.machine.pwr;

import com.cytavo.blockentity.machine.pwr.PWRPortBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Fluid port of the LWR multiblock; always receives fluids. */
public final class PWRPortBlock extends PWRComponentBlock {
	public PWRPortBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new PWRPortBlockEntity(pos, state);
	}

	@Override
	public int pwrTopologyFlags(BlockState state) {
		// The combined value is 0xC0, the same as PWRPeripheralBlock.
		return 0x40 | 0x80;
	}

	@Override
	public int pwrNeutronFlags(BlockState state) {
		return 0x10;
	}

	@Override
	protected boolean receivesFluids() {
		return true;
	}
}
