/*
 * Peripheral block with three kinds. COMPUTER gets a PWRComputerBlockEntity, and both INLET and
 * OUTLET share PWROccsBlockEntity. Only INLET accepts fluids, and all kinds report the same
 * topology and neutron flags.
 */
package com.cytavo.blocks.machine.pwr;

import com.cytavo.blockentity.machine.pwr.PWRComputerBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWROccsBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Multiblock peripherals: external computer and OCCS inlet/outlet. One class, three behaviours; only the
 * inlet receives fluids. */
public final class PWRPeripheralBlock extends PWRComponentBlock {
	public enum Kind { COMPUTER, INLET, OUTLET }

	public final Kind kind;

	public PWRPeripheralBlock(BlockBehaviour.Properties properties, Kind kind) {
		super(properties);
		this.kind = kind;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Inlet and outlet differ only in receivesFluids, since they build the same block entity
		// type.
		return kind == Kind.COMPUTER ? new PWRComputerBlockEntity(pos, state) : new PWROccsBlockEntity(pos, state);
	}

	@Override
	protected boolean receivesFluids() {
		return kind == Kind.INLET;
	}

	@Override
	public int pwrTopologyFlags(BlockState state) {
		// The combined value is 0xC0, the same as the fluid port block.
		return 0x40 | 0x80;
	}

	@Override
	public int pwrNeutronFlags(BlockState state) {
		// The same neutron flag value as the fluid port block.
		return 0x10;
	}
}
