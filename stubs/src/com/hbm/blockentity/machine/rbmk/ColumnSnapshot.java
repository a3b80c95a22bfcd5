// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.ColumnSnapshot, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.cytavo.blockentity.machine.rbmk.CursedRBMKControlSnapshot;
import com.hbm.packet.SyncSource;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;

/** What the RBMK console shows of one column: its kind, heat and heat ceiling, and kind-specific data. */
public class ColumnSnapshot {
    private final RBMKColumnType type;
    public double heat;
    public double heatCeiling;

    public ColumnSnapshot(RBMKColumnType type) {
        this.type = type;
    }

    public RBMKColumnType type() {
        return type;
    }

    public void serialize(ByteBuf buf) {
        buf.writeDouble(heat);
        buf.writeDouble(heatCeiling);
    }

    public void deserialize(ByteBuf buf) {
        heat = buf.readDouble();
        heatCeiling = buf.readDouble();
    }

    /** The column's own tooltip lines on the console. */
    public void kindLines(List<Component> lines) {
        lines.add(Component.literal(String.format(java.util.Locale.ROOT, "%.1f°C", heat)));
    }

    /** A fuel column: the rod's enrichment (0..1). */
    public static class Fuel extends ColumnSnapshot {
        public double enrichment;

        public Fuel(RBMKColumnType type) {
            super(type);
        }

        public void serialize(ByteBuf buf) {
            super.serialize(buf);
            buf.writeDouble(enrichment);
        }

        public void deserialize(ByteBuf buf) {
            super.deserialize(buf);
            enrichment = buf.readDouble();
        }

        public void kindLines(List<Component> lines) {
            super.kindLines(lines);
            lines.add(Component.literal((int) (enrichment * 100) + "%"));
        }
    }

    /** A control column: its extraction (0..1) and dye group (-1 for none). */
    public static class Control extends ColumnSnapshot implements SyncSource, CursedRBMKControlSnapshot {
        public double extraction;
        public int dye = -1;
        private int dirty;

        public Control(RBMKColumnType type) {
            super(type);
        }

        public void syncChanged(int policies) {
            dirty |= policies;
        }

        public void serialize(ByteBuf buf) {
            super.serialize(buf);
            buf.writeDouble(extraction);
            buf.writeInt(dye);
        }

        public void deserialize(ByteBuf buf) {
            super.deserialize(buf);
            extraction = buf.readDouble();
            dye = buf.readInt();
        }

        public void kindLines(List<Component> lines) {
            super.kindLines(lines);
            lines.add(Component.literal((int) (extraction * 100) + "%"));
        }

        // ----- CursedRBMKControlSnapshot: supplied by the addon's mixin; plain bodies -----

        public boolean cursed$scrammed() {
            return false;
        }

        public void cursed$scrammed(boolean scrammed) {
        }
    }
}
