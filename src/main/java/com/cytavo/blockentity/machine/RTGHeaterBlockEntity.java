/*
 * Runs a heat source that refills its stored heat each server tick. It first bleeds off stored
 * heat, then pulls all the heat held by the handler found below through heatBelow. It then adds
 * heat from the pellets in slots 0-14 and from the fuel rod in slot 15, and clamps the total to
 * MAX_HEAT. Other machines read the stored heat through getHeatStored. The heatEnergy and
 * heatGeneration setters mark sync unit 0, which writeSyncUnit sends generation first. The
 * heatBelow link is persisted, re-bound by refreshHeatBelow and released on removal.
 */
package com.cytavo.blockentity.machine;

import com.hbm.api.tile.HeatHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.capability.ContractLink;
import com.hbm.capability.NtmContracts;
import com.hbm.items.machine.RTGPelletItem;
import com.hbm.items.machine.RtgFuelHandler;
import com.hbm.packet.SyncUnitSchema;
import com.hbm.platform.Platform;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.inventory.container.RTGHeaterMenu;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelState;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Radio-thermal heater: a 16-slot heat source fed by RTG pellets (slots 0-14) and a
 * {@link CytavoFuelItem} rod (slot 15).
 *
 * <p>Each pellet contributes its power times 10 in heat per tick and decays per the current
 * {@link RtgFuelHandler}. The fuel rod adds a bonus from its {@link CytavoFuelState#heat() heat}; a nuclear
 * rod or one past 100 spillage detonates the heater. Stored heat bleeds off 0.1%/tick, and 85% of the heat
 * held by the source directly below is drawn in. That source is referenced by a {@link ContractLink}
 * rather than a stored block position.</p>
 */
public final class RTGHeaterBlockEntity extends MachineBlockEntity implements
		HeatHandler, MenuProvider, BlockEntityControllable, SyncUnitSchema {
	public static final int MAX_HEAT = 750000;
	private static final int[] SLOTS = IntStream.range(0, 16).toArray();

	/** Stored heat. */
	public int heatEnergy;
	/** Generated heat per tick, for the UI/readout. */
	public int heatGeneration;

	/** The heat source directly beneath. */
	private final ContractLink<HeatHandler> heatBelow = new ContractLink<>(NtmContracts.HEAT_SOURCE);

	public RTGHeaterBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.HEATER_RT.get(), pos, state, 16);
	}

	public void tickServer() {
		int old = heatEnergy;

		// The int cast truncates, so any positive store loses at least 1 per tick. For example,
		// 1000 becomes 999, and 500 becomes 499.
		hbm$syncSet$RTGHeaterBlockEntity$heatEnergy((int) (heatEnergy * 0.999));

		BlockPos pos = worldPosition.below();

		// The heater pulls heat from below; it does not wait to be fed.
		HeatHandler heat = heatBelow.get(level, pos);
		if (heat != null) {
			// The source below is drained of its whole store, but only 85% arrives. For example,
			// 10000 below adds 8500 here and removes all 10000 there.
			int toGive = heat.getHeatStored();
			hbm$syncSet$RTGHeaterBlockEntity$heatEnergy((int) (heatEnergy + toGive * 0.85));
			heat.drainHeat(toGive);
		}

		int power = 0;
		var fuelPolicy = RtgFuelHandler.current();
		// Only slots 0-14 hold pellets, and slot 15 is handled separately below. Each pellet's
		// power is read before handleDecay, and the decayed stack is written back only if it
		// differs.
		for (int i = 0; i < 15; i++) {
			ItemStack stack = getItem(i);
			if (!stack.isEmpty() && stack.getItem() instanceof RTGPelletItem rtg) {
				power += rtg.power(stack, fuelPolicy);
				ItemStack before = stack.copy();
				ItemStack after = RTGPelletItem.handleDecay(stack, rtg);
				if (!ItemStack.matches(before, after)) setItem(i, after);
			}
		}
		// Generation is rebuilt from scratch each tick rather than accumulated.
		hbm$syncSet$RTGHeaterBlockEntity$heatGeneration(power * 10);
		ItemStack stack = getItem(15);
		if (stack.getItem() instanceof CytavoFuelItem fuel) {
			CytavoFuelState state = CytavoFuelItem.data(stack);
			// Detonation removes the block and returns, skipping the clamp, the markChanged call
			// and the sync for this tick.
			if (state.nuclear()) {
				RTGHeaterFailures.removeAndDetonate(this, fuel.definition, true);
				return;
			}
			if (state.spillage() > 100) {
				RTGHeaterFailures.removeAndDetonate(this, RTGHeaterFailures.select(this), false);
				return;
			}
			// The rod bonus is floored before scaling by 150, so it moves in steps of 150. For
			// example, heat 1000 gives floor(31.7) = 31, and 31 * 150 = 4650.
			hbm$syncSet$RTGHeaterBlockEntity$heatGeneration(heatGeneration + (int)Math.floor(Math.pow(state.heat() / 250D, 0.54) * 15) * 150);
			ItemStack before = stack.copy();
			// Unlike the blast furnace, the rod is always heated at double flux here, whether or
			// not the heat is used.
			fuel.heat(stack, fuel.flux(stack) * 2D, 0, 0, 0, 0, 1);
			ItemStack decayed = fuel.decayProduct(stack);
			if (!decayed.isEmpty()) setItem(15, decayed);
			else if (!ItemStack.matches(before, stack)) setItem(15, stack);
		}

		// This clamp also trims any overshoot from the heat drawn in from below.
		hbm$syncSet$RTGHeaterBlockEntity$heatEnergy(Math.min(heatEnergy + heatGeneration, MAX_HEAT));
		// Only a change in heatEnergy marks the block changed. A change in heatGeneration alone
		// does not.
		if (heatEnergy != old) markChanged();
		networkPackNTTracking();
	}

	@Override
	public int getHeatStored() {
		return heatEnergy;
	}

	/**
	 * There is no clamp here, so a caller can set the store above MAX_HEAT until the next tick.
	 */
	public void setHeatStored(int heat) {
		hbm$syncSet$RTGHeaterBlockEntity$heatEnergy(heat);
		markChanged();
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		// Every face exposes all 16 slots, both for insertion and for extraction.
		return SLOTS;
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return slot >= 0 && slot < 16 && Platform.canFitInsideContainerItems(stack);
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return slot >= 0 && slot < 16;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (!stack.isEmpty() && !Platform.canFitInsideContainerItems(stack))
			throw new IllegalArgumentException("Nested container in RTG Heater");
		stack.limitSize(this.getMaxStackSize(stack));
		ItemStack old = getItem(slot);
		// A distinct but equal stack is skipped. The same instance always passes, since it may
		// have been changed in place.
		if (old == stack || !ItemStack.matches(old, stack)) super.setItem(slot, stack);
	}

	@Override
	protected Component getDefaultName() {
		return Component.translatable("container.heaterRadioThermal");
	}

	@Override
	public Component getDisplayName() {
		return this.getName();
	}

	@Override
	public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
		return new RTGHeaterMenu(id, playerInv, this);
	}

	@Override
	public Map<String, DataValue> getQueryData() {
		// Both values are reported as floats to the control endpoint.
		return Map.of("heat", new DataValueFloat(this.heatEnergy), "maxHeat", new DataValueFloat(MAX_HEAT));
	}

	@Override
	public long syncUnitMask() {
		return super.syncUnitMask() | (1L << 0);
	}

	@Override
	public void writeSyncUnit(int unit, ByteBuf buf) {
		// Unit 0 carries heatGeneration then heatEnergy, and readSyncUnit must read them in that
		// order.
		if (unit == 0) {
			buf.writeInt(heatGeneration);
			buf.writeInt(heatEnergy);
		}
		else super.writeSyncUnit(unit, buf);
	}

	@Override
	public void readSyncUnit(int unit, ByteBuf buf) {
		if (unit == 0) {
			hbm$syncSet$RTGHeaterBlockEntity$heatGeneration(buf.readInt());
			hbm$syncSet$RTGHeaterBlockEntity$heatEnergy(buf.readInt());
		}
		else super.readSyncUnit(unit, buf);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// heatGeneration is not saved; the next tick recomputes it.
		hbm$syncSet$RTGHeaterBlockEntity$heatEnergy(input.getIntOr("heatEnergy", 0));
		for (int i = 0; i < 16; i++) if (!getItem(i).isEmpty() && !Platform.canFitInsideContainerItems(getItem(i)))
			throw new IllegalArgumentException("Nested container in saved RTG Heater");
		heatBelow.load(input, "heatBelow");
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("heatEnergy", heatEnergy);
		heatBelow.save(output, "heatBelow");
	}

	/** Re-binds the heat source beneath. */
	public void refreshHeatBelow() {
		heatBelow.refresh(level, worldPosition.below());
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		// Releases the heatBelow link after the base removal logic has run.
		heatBelow.release();
	}

	public final void hbm$syncSet$RTGHeaterBlockEntity$heatEnergy(int next) {
		if (heatEnergy != next) {
			heatEnergy = next;
			syncUnitsChanged(3, 1L);
		}
	}

	public final void hbm$syncSet$RTGHeaterBlockEntity$heatGeneration(int next) {
		if (heatGeneration != next) {
			heatGeneration = next;
			syncUnitsChanged(3, 1L);
		}
	}
}
