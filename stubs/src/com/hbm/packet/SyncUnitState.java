// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncUnitState, written from the addon's callers.
package com.hbm.packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;

import net.minecraft.network.VarLong;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The published sync units of one schema: the bytes each unit wrote at the last publish, as an immutable
 * {@link Snapshot}. A publish that changes nothing keeps the same snapshot object.
 */
public final class SyncUnitState {
    private final SyncUnitSchema schema;
    private Snapshot snapshot;
    private boolean captured;

    public SyncUnitState(SyncUnitSchema schema) {
        this.schema = schema;
    }

    public void publish(long units) {
        publish(units, false);
    }

    /** Writes the given units from the schema (every unit on the first publish); an event always makes a new snapshot. */
    public void publish(long units, boolean event) {
        long mask = schema.syncUnitMask();
        byte[][] data = snapshot == null ? new byte[64][] : snapshot.data.clone();
        long selected = snapshot == null ? mask : units & mask;
        long changed = 0L;
        ByteBuf buf = Unpooled.buffer();
        for (int unit = 0; unit < 64; unit++) {
            if ((selected & 1L << unit) == 0) continue;
            buf.clear();
            schema.writeSyncUnit(unit, buf);
            byte[] bytes = new byte[buf.readableBytes()];
            buf.getBytes(buf.readerIndex(), bytes);
            if (data[unit] == null || !Arrays.equals(data[unit], bytes)) {
                data[unit] = bytes;
                changed |= 1L << unit;
            }
        }
        buf.release();
        if (snapshot == null || changed != 0L || event)
            snapshot = new Snapshot(SyncWire.nextRevision(), snapshot == null ? 0L : snapshot.revision, mask, changed, data);
        captured = false;
    }

    /** Received units recorded at the given revision (replay relay). */
    void capture(long units, byte[][] received, boolean full, long revision) {
        byte[][] data = snapshot == null || full ? new byte[64][] : snapshot.data.clone();
        long present = snapshot == null || full ? 0L : snapshot.present;
        for (int unit = 0; unit < 64; unit++)
            if ((units & 1L << unit) != 0) data[unit] = received[unit];
        snapshot = new Snapshot(revision, snapshot == null || full ? 0L : snapshot.revision, present | units, units, data);
        captured = true;
    }

    /** The last published snapshot, or null before the first publish. */
    public Snapshot snapshot() {
        return snapshot;
    }

    /** Whether the current snapshot holds received (captured) units rather than published ones. */
    public boolean captured() {
        return captured;
    }

    public void release() {
        snapshot = null;
        captured = false;
    }

    /** The unit bytes of one publish. */
    public static final class Snapshot {
        private final long revision;
        private final long previous;
        private final long present;
        private final long changed;
        private final byte[][] data;

        Snapshot(long revision, long previous, long present, long changed, byte[][] data) {
            this.revision = revision;
            this.previous = previous;
            this.present = present;
            this.changed = changed;
            this.data = data;
        }

        public long revision() {
            return revision;
        }

        /** The revision a frame can build on when the receiver holds {@code held}: held if a delta applies, else 0. */
        public long base(long held) {
            return held != 0L && held == previous ? held : 0L;
        }

        /** The units a frame on this base carries: all for a full frame, the changed ones for a delta. */
        public long selectedUnits(long base) {
            return base == 0L ? present : changed;
        }

        /** Writes the units of the mask that this snapshot holds. */
        public void writeBody(long mask, ByteBuf output) {
            long units = mask & present;
            VarLong.write(output, units);
            for (int unit = 0; unit < 64; unit++)
                if ((units & 1L << unit) != 0) output.writeBytes(data[unit]);
        }

        /** A frame payload for the block entity at pos of the given type id. */
        public Frame retainFrame(long pos, int type, long base, long units) {
            ByteBuf body = Unpooled.buffer();
            writeBody(units, body);
            byte[] bytes = new byte[body.readableBytes()];
            body.getBytes(body.readerIndex(), bytes);
            body.release();
            return new Frame(pos, type, revision, base, bytes);
        }
    }

    /** Clientbound sync-unit frame of one block entity. */
    public record Frame(long pos, int blockEntityType, long revision, long base, byte[] body) implements CustomPacketPayload {
        public static final Type<Frame> TYPE = new Type<>(Identifier.parse("hbm:sync_units"));
        public static final StreamCodec<ByteBuf, Frame> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public Frame decode(ByteBuf input) {
                long pos = input.readLong();
                int type = (int) VarLong.read(input);
                long revision = VarLong.read(input);
                long base = VarLong.read(input);
                byte[] body = new byte[(int) VarLong.read(input)];
                input.readBytes(body);
                return new Frame(pos, type, revision, base, body);
            }

            @Override
            public void encode(ByteBuf output, Frame frame) {
                output.writeLong(frame.pos);
                VarLong.write(output, frame.blockEntityType);
                VarLong.write(output, frame.revision);
                VarLong.write(output, frame.base);
                VarLong.write(output, frame.body.length);
                output.writeBytes(frame.body);
            }
        };

        @Override
        public Type<Frame> type() {
            return TYPE;
        }
    }
}
