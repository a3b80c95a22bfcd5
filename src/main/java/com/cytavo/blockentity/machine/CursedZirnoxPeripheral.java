package com.cytavo.blockentity.machine;

import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.compat.computercraft.SnapshotPeripheral;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;

/**
 * CC:T surface for the Zirnox reactor, built on {@code SnapshotPeripheral}:
 * {@code capture} stores the values in a snapshot and the Lua functions read it.
 */
public final class CursedZirnoxPeripheral extends SnapshotPeripheral<ReactorZirnoxBlockEntity> {
	public CursedZirnoxPeripheral(ReactorZirnoxBlockEntity machine) {
		// The snapshot has six slots, 0 to 5, filled by capture and read by the Lua getters.
		super(machine,"zirnox_reactor",6,0);
	}

	@Override
	protected void capture(ReactorZirnoxBlockEntity machine) {
		// This cast requires the Zirnox block entity to implement CursedZirnox; otherwise it
		// throws ClassCastException.
		CursedZirnox iface = (CursedZirnox)machine;
		put(0,iface.cursed$hullTemperature());
		put(1,iface.cursed$pressure());
		// Slots 2 to 4 hold fluid fills read with intAt, while slots 0 and 1 are read with
		// doubleAt, so each index and its read type must stay matched.
		put(2,machine.water.getFill());
		put(3,machine.steam.getFill());
		put(4,machine.carbonDioxide.getFill());
		put(5,iface.cursed$rods());
	}

	@LuaFunction
	/** @return the hull temperature */
	public Object[] getTemp() throws LuaException {
		return read((snap) -> new Object [] {snap.doubleAt(0)});
	}

	@LuaFunction
	/** @return the pressure */
	public Object[] getPressure() throws LuaException {
		return read((snap) -> new Object [] {snap.doubleAt(1)});
	}

	@LuaFunction
	/** @return the water level */
	public Object[] getWater() throws LuaException {
		return read((snap) -> new Object [] {snap.intAt(2)});
	}

	@LuaFunction
	/** @return the steam level */
	public Object[] getSteam() throws LuaException {
		return read((snap) -> new Object [] {snap.intAt(3)});
	}

	@LuaFunction
	/** @return the CO2 level */
	public Object[] getCarbonDioxide() throws LuaException {
		return read((snap) -> new Object [] {snap.intAt(4)});
	}

	@LuaFunction
		/** @return the current rod depth */
	public Object[] getControl() throws LuaException {
		return read((snap) -> new Object [] {snap.intAt(5)});
	}

	@LuaFunction
		/** @return temperature, pressure, water, steam, CO2 and control, in that order */
	public Object[] getInfo() throws LuaException {
		// The values come in slot order 0 to 5, the same as the single getters.
		return read((snap) -> new Object [] {snap.doubleAt(0),snap.doubleAt(1),snap.intAt(2),snap.intAt(3),snap.intAt(4),snap.intAt(5)});
	}

	/**
	 * This runs on the main thread because it writes to the machine instead of reading the
	 * snapshot.
	 */
	@LuaFunction(mainThread=true)
	public Object[] setControl(int signal) throws LuaException {
		CursedZirnox iface = (CursedZirnox)machine();
		// The value is clamped to 0..100, so 150 becomes 100 and -5 becomes 0; the returned value
		// is the target read back.
		iface.cursed$rodsTarget(Math.clamp(signal,0,100));
		return new Object[] {iface.cursed$rodsTarget()};
	}
}
