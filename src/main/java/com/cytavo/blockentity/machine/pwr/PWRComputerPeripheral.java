/*
 * Exposes a PWR reactor to ComputerCraft Lua. capture copies the machine's state into 11 indexed
 * value slots and one reference slot. The value slots hold the formed flag, the master level,
 * three fuel temperatures, and three tank fills and capacities. The reference slot holds the
 * demand map. The Lua getters answer from that snapshot through read. The two setters are marked
 * mainThread and call the machine directly.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.compat.computercraft.SnapshotPeripheral;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;

import java.util.Map;

/**
 * {@link SnapshotPeripheral} for PWR reactors.
 *
 * <p>Demands and the master level are stored as fractions (0-1) and presented as percent.
 */
public final class PWRComputerPeripheral extends SnapshotPeripheral<PWRComputerBlockEntity> {

	private static final int FORMED = 0;     // boolean
	private static final int LEVEL = 1;      // double, percent
	private static final int T_MIN = 2;
	private static final int T_MAX = 3;
	private static final int T_AVG = 4;
	// 5-7 fills, 8-10 capacities
	private static final int REF_DEMANDS = 0;

	public PWRComputerPeripheral(PWRComputerBlockEntity machine) {
		// 11 value slots cover indices 0 to 10, so FORMED through the last capacity slot; the 1
		// reference slot holds REF_DEMANDS.
		super(machine, "pwr", 11, 1);
	}

	@Override
	protected void capture(PWRComputerBlockEntity machine) {
		PWRStorage gathered = machine.gathered();
		put(FORMED, gathered != null);
		// The fraction is scaled to percent, so a master of 0.35 is stored as 35.0; an unformed
		// reactor stores 0.
		put(LEVEL, gathered == null ? 0D : gathered.master() * 100D);
		PWRComputerBlockEntity.Temperatures temperatures = machine.temperatures();
		put(T_MIN, temperatures.lowest());
		put(T_MAX, temperatures.highest());
		put(T_AVG, temperatures.average());
		for (int tank = 0; tank < 3; tank++) {
			// Tank i fills slot 5+i and its capacity slot 8+i, so tank 2 uses slots 7 and 10.
			put(5 + tank, gathered == null ? 0L : gathered.coolant.tanks[tank].getFill());
			put(8 + tank, gathered == null ? 0L : gathered.coolant.tanks[tank].getMaxFill());
		}
		putRef(REF_DEMANDS, gathered == null ? Map.of() : gathered.demands());
	}

	@LuaFunction
	public Object[] getControl(String name) throws LuaException {
		return read(snapshot -> {
			// The reference slot holds the demand map captured above; a name with no demand yields
			// null.
			Double demand = (Double) ((Map<?, ?>) snapshot.refAt(REF_DEMANDS)).get(name);
			// Percent, so this agrees with what setControl accepts.
			return new Object[] {demand == null ? null : demand * 100D};
		});
	}

	@LuaFunction
	public Object[] getMasterControl() throws LuaException {
		// Unformed reactors return nil rather than the stored 0.
		return read(snapshot -> new Object[] {snapshot.booleanAt(FORMED) ? snapshot.doubleAt(LEVEL) : null});
	}

	@LuaFunction
	public Object[] getFuelTemperatures() throws LuaException {
		return read(snapshot -> new Object[] {snapshot.doubleAt(T_MIN), snapshot.doubleAt(T_MAX), snapshot.doubleAt(T_AVG)});
	}

	@LuaFunction
	public Object[] getTankFills() throws LuaException {
		return read(snapshot -> new Object[] {snapshot.intAt(5), snapshot.intAt(6), snapshot.intAt(7)});
	}

	@LuaFunction
	public Object[] getTankCapacities() throws LuaException {
		return read(snapshot -> new Object[] {snapshot.intAt(8), snapshot.intAt(9), snapshot.intAt(10)});
	}

	@LuaFunction(mainThread = true)
	public Object[] setControl(String name, double percent) throws LuaException {
		// The percent is handed to the machine unchanged, on the server thread.
		machine().setControl(name, percent);
		return new Object[0];
	}

	@LuaFunction(mainThread = true)
	public Object[] setMasterControl(double percent) throws LuaException {
		machine().setMasterControl(percent);
		return new Object[0];
	}
}
