/*
 * Fires a laser from one of four editable energy presets on every enabled server tick while on,
 * with no power buffer. Each tick it sets the inherited prev and watts values from the pulse,
 * calls DfcLaser.fire toward the emitter's target, and records how much energy was accepted and
 * dissipated. Preset edits and the selection are saved and synced on unit 19, together with the
 * accepted and dissipated readings.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.inventory.container.DfcCreativeEmitterMenu;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CreativeEmitterBlockEntity extends DfcEmitterBlockEntity {
	/**
	 * Four presets, indexed 0..3 by selected; select, pulse and the sync code all rely on this
	 * length.
	 */
	public final long[] pulses = new long[]{100_000L, 20_000_000L, 100_000_000L, 1_000_000_000L};
	public int selected;
	public long accepted;
	/**
	 * Accepted and dissipated are per-tick readings; they are synced but not saved.
	 */
	public long dissipated;

	public CreativeEmitterBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.DFC_CEMITTER.get(), pos, state);
	}

	public void tickServer() {
		if (!DfcRuntimeData.enabled())return;
		long oldPrev = this.prev;
		long oldAccepted = this.accepted;
		long oldDissipated = this.dissipated;
		int oldWatts = this.watts;
		DfcEmitter emitter = (DfcEmitter)this;
		// When off, the pulse is 0, so no laser fires and prev and watts drop to 0.
		long pulse = this.isOn ? this.pulses[this.selected] : 0L;
		hbm$syncSet$DfcEmitterBlockEntity$prev(pulse);
		// Watts is the pulse divided by 1000 and capped at Integer.MAX_VALUE; the 1,000,000,000
		// preset gives 1,000,000.
		hbm$syncSet$DfcEmitterBlockEntity$watts((int)Math.min(Integer.MAX_VALUE,pulse / 1000L));
		this.accepted = 0L;
		// These defaults apply when nothing fires; with a pulse of 0 both readings become 0.
		this.dissipated = pulse;
		if (pulse > 0L) {
			DfcLaser.Delivery result = DfcLaser.fire(this.level, this.worldPosition, emitter.dfc$target(), pulse);
			emitter.dfc$ray(result.hit());
			this.accepted = result.accepted();
			this.dissipated = result.dissipated();
		}
		// Only prev and watts mark the block dirty, because accepted and dissipated are not saved.
		if (oldPrev != this.prev || oldWatts != this.watts)markChanged();
		long units = 0;
		// Bits 4 and 2 flag the inherited sync units for prev and watts, and 0x80000 flags this
		// class's unit 19.
		if (oldPrev != this.prev)units |= 4L;
		if (oldWatts != this.watts)units |= 2L;
		if (oldAccepted != this.accepted || oldDissipated != this.dissipated)units |= 0x80000L;
		if (units != 0L)syncUnitsChanged(1,units);
		networkPackNT(250);
	}
	public void appendReadout(Consumer<Component> lines) {
	}
	public void select(int index) {
		// Out-of-range indices throw; an unchanged selection sends no sync.
		if (index < 0 || index >= this.pulses.length)throw new IllegalArgumentException("DFC preset outside 0..3");
		if (this.selected != index) {
			this.selected = index;
			markChanged();
			syncUnitsChanged(1, 524288L);
		}
	}
	public void pulse(int index, long pulse) {
		// Negative energies are rejected, and 0 is allowed.
		if (index < 0 || index >= this.pulses.length || pulse < 0L)throw new IllegalArgumentException("Invalid DFC preset");
		if (this.pulses[index] != pulse) {
			this.pulses[index] = pulse;
			markChanged();
			syncUnitsChanged(1, 524288L);
		}
	}
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		for (int i = 0; i < this.pulses.length; i++)output.putLong("cytavo_pulse_" + i, this.pulses[i]);
		output.putInt("cytavo_selected", this.selected);
	}
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		for (int i = 0; i < this.pulses.length; i++) {
			// A missing key keeps the preset's current value, which is its built-in default on a
			// fresh entity.
			this.pulses[i] = input.getLongOr("cytavo_pulse_" + i, this.pulses[i]);
			if (this.pulses[i] < 0L)throw new IllegalArgumentException("Negative saved DFC pulse");
		}
		this.selected = input.getIntOr("cytavo_selected", 0);
		if (this.selected < 0 || this.selected >= this.pulses.length)throw new IllegalArgumentException("Invalid saved DFC preset");
	}
	@Override
	public long syncUnitMask() {
		// 0x80000 is bit 19 (524288), matching the mask passed by select and pulse.
		return super.syncUnitMask() | 0x80000L;
	}
	@Override
	public void writeSyncUnit(int unit, ByteBuf buf) {
		// The layout is the selection, four preset longs, then accepted and dissipated;
		// readSyncUnit depends on both sides having the same preset count.
		if (unit == 19) {
			buf.writeInt(this.selected);
			for (long pulse : this.pulses)buf.writeLong(pulse);
			buf.writeLong(this.accepted);
			buf.writeLong(this.dissipated);
		} else super.writeSyncUnit(unit, buf);
	}
	@Override
	public void readSyncUnit(int unit, ByteBuf buf) {
		if (unit == 19) {
			this.selected = buf.readInt();
			for (int i = 0; i < this.pulses.length; i++)this.pulses[i] = buf.readLong();
			this.accepted = buf.readLong();
			this.dissipated = buf.readLong();
		} else super.readSyncUnit(unit, buf);
	}
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return new DfcCreativeEmitterMenu(id, inventory, this);
	}
}
