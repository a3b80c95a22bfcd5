/*
 * Holds a large power buffer and, while switched on, registers itself each server tick as the
 * linked core's pulser. While the core's detonation flag is set, each tick costs CONSUMPTION, and
 * when the buffer cannot pay the flag is cleared. Control events and the GUI can change the on
 * state and the detonation flag, but control events must carry the access code first stored
 * through authorize. Power, the on state and whether a code exists are synced on unit 18.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.api.energymk2.EnergyHandler;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.DfcPulserMenu;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CorePulserBlockEntity extends DfcTargetMachine implements EnergyHandler {
	/**
	 * Taken once per tick while detonating; a full buffer of 25,000,000,000,000 covers five ticks.
	 */
	public static final long CONSUMPTION = 5_000_000_000_000L;
	public long power;
	public boolean isOn = true;
	public boolean codeSet;
	/**
	 * An empty string means no code has been set yet; the code itself is saved but never synced.
	 */
	private String code = "";

	public CorePulserBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.DFC_PULSER.get(), pos, state, 0);
	}

	public boolean authorize(String receivedCode, boolean setting) {
		// An empty code is always rejected, so it can neither be stored nor match.
		if (receivedCode.isEmpty())return false;
		// Only the first setting call stores a code; later setting calls fall through to the
		// equality check, so a stored code cannot be replaced here.
		if (setting && code.isEmpty()) {
			code = receivedCode;
			codeSet = !code.isEmpty();
			markChanged();
			syncUnitsChanged(1, 262144L);
			return true;
		}
		return code.equals(receivedCode);
	}
	public void active(boolean on) {
		if (isOn != on) {
			isOn = on;
			markChanged();
			syncUnitsChanged(1, 262144L);
		}
	}
	public void toggleDetonation() {
		DfcChamberBlockEntity core = resolveCore();
		if (core != null) {
			DfcCore producer = (DfcCore)core;
			boolean enabled = !producer.dfc$detonation();
			// Turning detonation off is always allowed, but turning it on needs at least one
			// tick's CONSUMPTION in the buffer. Nothing is spent here; tickServer pays.
			if (!enabled || this.power >= CONSUMPTION)
				producer.dfc$detonation(enabled);
		}
	}
	public void tickServer() {
		if (!DfcRuntimeData.enabled())return;
		// The pack is sent on every enabled tick, even when the pulser is off or has no core.
		networkPackNT(250);
		DfcChamberBlockEntity core = resolveCore();
		if (isOn && core != null) {
			DfcCore producer = (DfcCore)core;
			producer.dfc$pulser(this);
			if (producer.dfc$detonation()) {
				// If the buffer falls short, detonation stops instead of taking a partial payment.
				if (power < CONSUMPTION)producer.dfc$detonation(false);
				else setPower(power - CONSUMPTION);
			}
		}
	}
	@Override
	public long getPower() {
		return this.power;
	}
	@Override
	public void setPower(long power) {
		if (this.power != power) {
			this.power = power;
			markChanged();
			syncUnitsChanged(1, 262144L);
		}
	}
	@Override
	public long getMaxPower() {
		return 25_000_000_000_000L;
	}
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("power", this.power);
		output.putBoolean("active", this.isOn);
		output.putString("code", this.code);
	}
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		this.power = input.getLongOr("power", 0L);
		this.isOn = input.getBooleanOr("active", true);
		this.code = input.getStringOr("code", "");
		this.codeSet = !this.code.isEmpty();
		// A saved power value outside 0..getMaxPower aborts the load.
		if (this.power < 0L || this.power > getMaxPower())throw new IllegalArgumentException("Invalid saved DFC pulser power");
	}
	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | 0x40000L;
	}
	@Override
	public void writeSyncUnit(int unit, ByteBuf buf) {
		if (unit == 18) {
			buf.writeLong(power);
			buf.writeBoolean(isOn);
			// Clients learn only whether a code exists, never its value.
			buf.writeBoolean(codeSet);
		} else super.writeSyncUnit(unit, buf);
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf buf) {
		if (unit == 18) {
			power = buf.readLong();
			isOn = buf.readBoolean();
			codeSet = buf.readBoolean();
		} else super.readSyncUnit(unit, buf);
	}
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return new DfcPulserMenu(id, inventory, this);
	}
	@Override
	public List<String> getInEvents() {
		return DfcRuntimeData.enabled() ? List.of("set_pulser_active", "set_pulser_detonation") : List.of();
	}
	@Override
	public void receiveEvent(BlockPos from, ControlEvent e) {
		// Events always check with setting false, so they can match an existing code but never
		// store one.
		if (!DfcRuntimeData.enabled() || !authorize(e.get(ControlEvents.CODE).value(),false))return;
		if (e.name.equals("set_pulser_active")) {
			// Any value of 1 or more counts as on.
			active(e.get(ControlEvents.PULSER_ACTIVE).value() >= 1);
		} else if (e.name.equals("set_pulser_detonation")) {
			boolean enabled = e.get(ControlEvents.PULSER_CHARGE).value() >= 1;
			DfcChamberBlockEntity core = resolveCore();
			// Uses the same on-needs-power rule as toggleDetonation.
			if (core != null && (!enabled || this.power >= CONSUMPTION))((DfcCore)core).dfc$detonation(enabled);
		}
	}
	@Override
	public Map<String, DataValue> getQueryData() {
		if (!DfcRuntimeData.enabled())return Map.of();
		DfcChamberBlockEntity core = resolveCore();
		DfcCore producer = core == null ? null : (DfcCore)core;
		// timeRemaining is 30 seconds minus detonation ticks at 20 per second, so 200 ticks gives
		// 20. Without a core it reports 30.
		return Map.of(
				"active",new DataValueBoolean(isOn),
				"charging",new DataValueBoolean(producer != null && producer.dfc$detonation()),
				"timeRemaining",new DataValueFloat(producer == null ? 30f : 30f - producer.dfc$detonationTicks() / 20f)
		);
	}
}
