/*
 * Exposes one very large receiving tank to the fluid network and empties it at the end of every
 * server tick. tickServer first compares the fill that arrived since the last tick with lastFill
 * and syncs unit 0 only when the two differ. It then sets the fill to zero. select changes the
 * accepted fluid and syncs the change the same way.
 */
package com.cytavo.blockentity;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.SyncUnitSchema;
import com.cytavo.blocks.CursedBlockEntities;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Fluid voider for testing: takes the selected fluid from the network without limit and destroys
 * it every tick, remembering how much arrived in the last tick.
 */
public final class DebugVoiderBlockEntity extends MachineBlockEntity implements FluidTankHandler, SyncUnitSchema {
	/**
	 * Room for Integer.MAX_VALUE mB, so the network never sees it full.
	 */
	public final FluidTankNTM buffer = new FluidTankNTM(Fluids.EMPTY, Integer.MAX_VALUE);
	/**
	 * This is the array that getReceivingTanks returns; it is built once, so every call hands back
	 * the same array.
	 */
	private final FluidTankNTM[] tanks = {buffer};
	/**
	 * What the buffer held when it was last emptied, in mB.
	 */
	public int lastFill;

	public DebugVoiderBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.TEST_FLUID_VOIDER.get(), pos, state, 0);
		buffer.bindOwner(this);
	}

	/**
	 * Selects the exact fluid to take. Whatever the buffer held of another fluid is voided.
	 */
	public void select(Fluid fluid) {
		// Returns early only when the fluid matches and the buffer is strict; the same fluid on a
		// non-strict buffer is set again.
		if (buffer.getDeclaredFluid() == fluid && buffer.isStrict()) return;
		buffer.setTankTypeByIdentifier(fluid);
		markChanged();
		// 1L flags unit 0, the unit that writeSyncUnit writes.
		syncUnitsChanged(3, 1L);
	}

	@Override
	public FluidTankNTM[] getReceivingTanks() {
		return tanks;
	}

	@Override
	public void tickServer() {
		int fill = buffer.getFill();
		// Example: 250 mB arriving on two ticks in a row syncs once, on the first of them. A
		// following tick that brings nothing syncs 0.
		if (fill != lastFill) {
			lastFill = fill;
			syncUnitsChanged(3, 1L);
		}
		buffer.setFill(0);
		networkPackNTTracking();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// lastFill is not saved, so after loading it starts at 0 and the first tick with any
		// arrival syncs.
		buffer.serialize(output.child("buffer"));
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		input.child("buffer").ifPresent(buffer::deserialize);
		// Anything saved in the buffer would have been voided on the next tick anyway.
		buffer.setFill(0);
	}

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 1L;
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf output) {
		if (unit != 0) {
			super.writeSyncUnit(unit, output);
			return;
		}
		// The order, the buffer then the last fill, must match readSyncUnit.
		buffer.packetSerialize(output);
		output.writeInt(lastFill);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf input) {
		if (unit != 0) {
			super.readSyncUnit(unit, input);
			return;
		}
		buffer.packetDeserialize(input);
		lastFill = input.readInt();
	}
}
