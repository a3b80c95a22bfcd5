/*
 * temperatures() walks the fuel positions of the base component's topology and sums the heat of
 * active, fuelled cells. The two setters turn percent into a 0..1 fraction for PWRControls.
 * Control panel events arrive through receiveEvent, which clamps their level and reuses those
 * setters, so computers and panels share one conversion.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.items.machine.CytavoFuelItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The external computer port of a PWR. It holds no tanks of its own; a computer (or a control
 * panel, through the pwr_computer_* events) reads the formed reactor through it and sets the rod
 * demands and the master level in percent.
 */
public final class PWRComputerBlockEntity extends PWRComponentBlockEntity implements BlockEntityControllable {
	/** Fuel heat over the active rods of the formed reactor; all 0 without one or without rods. */
	public record Temperatures(double lowest, double highest, double average) {}

	public PWRComputerBlockEntity(BlockPos position, BlockState state) {
		super(CursedBlockEntities.LWR_SIGNAL.get(), position, state);
	}

	public Temperatures temperatures() {
		// If any of these is missing, including on a client-side level, all three values read
		// zero.
		if (gathered() == null || topology == null || !(level instanceof ServerLevel server))
			return new Temperatures(0D, 0D, 0D);
		// Extremes as start values let the first rod set both bounds; -Double.MAX_VALUE is the
		// lowest double, unlike Double.MIN_VALUE.
		double lowest = Double.MAX_VALUE, highest = -Double.MAX_VALUE, sum = 0D;
		int rods = 0;
		// Only the top cell of a column holds the rod; stacked cells read as empty.
		for (long fuel : topology.fuels()) {
			if (!(PWRComponentBlockEntity.loaded(server, BlockPos.of(fuel)) instanceof PWRFuelBlockEntity cell) || !cell.active())
				continue;
			// An empty slot or another item carries no fuel data, so it is not counted as a rod.
			if (!(cell.getItem(0).getItem() instanceof CytavoFuelItem)) continue;
			double heat = CytavoFuelItem.data(cell.getItem(0)).heat();
			lowest = Math.min(lowest, heat);
			highest = Math.max(highest, heat);
			sum += heat;
			rods++;
		}
		// Heats 300, 500 and 700 give 300, 700 and 1500 / 3 = 500. With no counted rod the start
		// values are discarded.
		return rods == 0 ? new Temperatures(0D, 0D, 0D) : new Temperatures(lowest, highest, sum / rods);
	}

	/** Sets one rod group's demand, given in percent; unknown names and unformed reactors do nothing. */
	public boolean setControl(String name, double percent) {
		// 50 percent becomes a demand of 0.5.
		return PWRControls.demand(this, name, percent / 100D);
	}

	/** Sets the master level, given in percent. */
	public boolean setMasterControl(double percent) {
		return PWRControls.master(this, percent / 100D);
	}

	@Override
	public List<String> getInEvents() {
		return List.of("pwr_computer_set_master", "pwr_computer_set_level");
	}

	/**
	 * A panel level of 250 arrives as 100 and -10 as 0; events with other names are ignored.
	 */
	@Override
	public void receiveEvent(BlockPos from, ControlEvent e) {
		// Panel levels are percent like the computer's, clamped to 0..100.
		if (e.name.equals("pwr_computer_set_master"))
			setMasterControl(Math.clamp(e.get(ControlEvents.LEVEL).value(), 0D, 100D));
		else if (e.name.equals("pwr_computer_set_level"))
			setControl(e.get(ControlEvents.NAME).value(), Math.clamp(e.get(ControlEvents.LEVEL).value(), 0D, 100D));
	}
}
