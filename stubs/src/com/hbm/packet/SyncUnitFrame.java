// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncUnitFrame, written from the addon's callers.
package com.hbm.packet;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarLong;

/**
 * Frame bodies: a varlong unit set, then each unit's bytes in ascending bit order, as the schema writes
 * them.
 */
public final class SyncUnitFrame {
    private SyncUnitFrame() {
    }

    /** Writes every unit of the schema's mask. */
    public static void writeInitial(SyncUnitSchema schema, ByteBuf output) {
        writeUnits(schema, schema.syncUnitMask(), output);
    }

    static void writeUnits(SyncUnitSchema schema, long units, ByteBuf output) {
        VarLong.write(output, units);
        for (int unit = 0; unit < 64; unit++)
            if ((units & 1L << unit) != 0) schema.writeSyncUnit(unit, output);
    }

    /** Reads a frame's units into the schema; returns the units read. */
    public static long readUnits(SyncUnitSchema schema, ByteBuf input, boolean full) {
        long units = VarLong.read(input);
        if (full && (units & schema.syncUnitMask()) != schema.syncUnitMask())
            throw new IllegalArgumentException("A full frame lacks units " + Long.toHexString(schema.syncUnitMask() & ~units));
        for (int unit = 0; unit < 64; unit++)
            if ((units & 1L << unit) != 0) schema.readSyncUnit(unit, input);
        return units;
    }

    /** Reads a frame's units into the schema and records their bytes in the capture state at the revision. */
    public static long readUnits(SyncUnitSchema schema, ByteBuf input, boolean full, SyncUnitState capture, long revision) {
        long units = VarLong.read(input);
        byte[][] data = new byte[64][];
        for (int unit = 0; unit < 64; unit++) {
            if ((units & 1L << unit) == 0) continue;
            int start = input.readerIndex();
            schema.readSyncUnit(unit, input);
            data[unit] = new byte[input.readerIndex() - start];
            input.getBytes(start, data[unit]);
        }
        capture.capture(units, data, full, revision);
        return units;
    }

    /** A full frame: every unit, then afterInitialSyncUnits. */
    public static void readInitial(SyncUnitSchema schema, ByteBuf input) {
        readUnits(schema, input, true);
        schema.afterInitialSyncUnits();
    }

    /** A delta frame: the units it carries, then afterSyncUnits. */
    public static void read(SyncUnitSchema schema, ByteBuf input) {
        schema.afterSyncUnits(readUnits(schema, input, false));
    }
}
