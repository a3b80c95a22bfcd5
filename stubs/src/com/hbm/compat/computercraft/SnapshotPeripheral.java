// Stand-in for the host mod (com.hbm): com.hbm.compat.computercraft.SnapshotPeripheral, written from the addon's callers.
package com.hbm.compat.computercraft;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.function.Function;

/**
 * A ComputerCraft peripheral over one machine: capture() copies the machine's values into numbered value
 * and reference slots, and the Lua functions read that copy.
 */
public abstract class SnapshotPeripheral<T> implements IPeripheral {
    private final T machine;
    private final String type;
    private final int values;
    private final int refs;
    private Snapshot capturing;

    protected SnapshotPeripheral(T machine, String type, int values, int refs) {
        this.machine = machine;
        this.type = type;
        this.values = values;
        this.refs = refs;
    }

    /** Copies the machine's values with put / putRef. */
    protected abstract void capture(T machine);

    @Override
    public String getType() {
        return type;
    }

    protected T machine() {
        return machine;
    }

    protected void put(int slot, double value) {
        capturing.values[slot] = value;
    }

    protected void put(int slot, boolean value) {
        capturing.values[slot] = value ? 1D : 0D;
    }

    protected void putRef(int slot, Object value) {
        capturing.refs[slot] = value;
    }

    /** Captures the machine now and hands the snapshot to the reader. */
    protected Object[] read(Function<Snapshot, Object[]> reader) throws LuaException {
        Snapshot snapshot = new Snapshot(values, refs);
        capturing = snapshot;
        try {
            capture(machine);
        } finally {
            capturing = null;
        }
        return reader.apply(snapshot);
    }

    /** The values of one capture. */
    public static final class Snapshot {
        private final double[] values;
        private final Object[] refs;

        Snapshot(int values, int refs) {
            this.values = new double[values];
            this.refs = new Object[refs];
        }

        public double doubleAt(int slot) {
            return values[slot];
        }

        public int intAt(int slot) {
            return (int) values[slot];
        }

        public boolean booleanAt(int slot) {
            return values[slot] != 0D;
        }

        public Object refAt(int slot) {
            return refs[slot];
        }
    }
}
