/*
 * Keeps a stored power value between 0 and CAPACITY and exposes it as an energy handler. setPower
 * rejects out-of-range values, and on a real change marks the entity changed, flags sync unit 1
 * and sends an update. Saves and loads keep the value under "power", and sync unit 1 writes and
 * reads it while other units fall through to the duct base class.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.energymk2.EnergyHandler;
import com.cytavo.blocks.CursedBlockEntities;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/// Provider side of charged anti-matter ducts, storing power up to a fixed capacity.
public final class AmatChargerBlockEntity extends AmatDuctBlockEntity implements EnergyHandler {
	public static final long CAPACITY = 10_000L;

	private long power;

	public AmatChargerBlockEntity(final BlockPos pos, final BlockState state) {
		super(CursedBlockEntities.AMAT_DUCT_CHARGER.get(), pos, state);
	}

	@Override public long getPower() { return power; }
	@Override public long getMaxPower() { return CAPACITY; }

	@Override
	public void setPower(final long p) {
		if (p < 0 || p > CAPACITY) throw new IllegalArgumentException("Invalid charged duct charger power");
		// Skipping an equal value avoids a save mark and a network update that carry nothing new.
		if (power == p) return;
		power = p;
		markChanged();
		// bit 1: the power sync unit
		syncUnitsChanged(-1, 2L);
		networkPackNTTracking();
	}

	@Override
	protected void saveAdditional(final ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("power", power);
	}

	@Override
	protected void loadAdditional(final ValueInput input) {
		super.loadAdditional(input);
		power = input.getLongOr("power", 0L);
		if (power < 0 || power > CAPACITY) throw new IllegalArgumentException("Invalid saved charged duct charger power");
	}

	// units 0 and 1; unit 1 carries the power
	@Override
	public long syncUnitMask() {
		return 3L;
	}

	@Override
	public void writeSyncUnit(final int unit, final ByteBuf output) {
		if (unit == 1)
			output.writeLong(power);
		else
			super.writeSyncUnit(unit, output);
	}

	@Override
	public void readSyncUnit(final int unit, final ByteBuf input) {
		if (unit == 1) {
			power = input.readLong();
			// The read value is stored before the range check, so a bad packet throws after power
			// has already been overwritten.
			if (power < 0 || power > CAPACITY) throw new IllegalArgumentException("Invalid charger power sync");
		} else
			super.readSyncUnit(unit, input);
	}
}
