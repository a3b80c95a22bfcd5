// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKControlBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A control rod column: the rod moves toward its target extraction (0 in, 1 out) by a step per tick. Sync unit 5. */
public class RBMKControlBlockEntity extends RBMKBaseBlockEntity {
    public static final double SPEED = 0.00277D;

    public double target;
    public double extraction;

    protected RBMKControlBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
    }

    public RBMKColumnType columnType() {
        return RBMKColumnType.CONTROL;
    }

    public void tickServer() {
        double old = extraction;
        if (extraction < target) extraction = Math.min(target, extraction + SPEED);
        else if (extraction > target) extraction = Math.max(target, extraction - SPEED);
        if (old != extraction) {
            markChanged();
            syncUnitsChanged(1, 1L << 5);
        }
        super.tickServer();
    }

    public final void hbm$syncSet$RBMKControlBlockEntity$target(double next) {
        if (target != next) {
            target = next;
            syncUnitsChanged(3, 1L << 5);
        }
    }

    public ColumnSnapshot getConsoleData(ColumnSnapshot recyclable) {
        ColumnSnapshot snapshot = super.getConsoleData(recyclable instanceof ColumnSnapshot.Control ? recyclable : new ColumnSnapshot.Control(columnType()));
        if (snapshot instanceof ColumnSnapshot.Control control) control.extraction = extraction;
        return snapshot;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble("target", target);
        output.putDouble("extraction", extraction);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        target = input.getDoubleOr("target", 0D);
        extraction = input.getDoubleOr("extraction", 0D);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | (1L << 5);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            buf.writeDouble(target);
            buf.writeDouble(extraction);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            target = buf.readDouble();
            extraction = buf.readDouble();
        } else super.readSyncUnit(unit, buf);
    }
}
