// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.BlastDoorBlockEntity, written from the addon's callers.
package com.hbm.blockentity.door;

import com.cytavo.control.endpoint.BlockEntityControllable;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A blast door: phase 0 shut, 1 moving (retracting when opening), 2 open; a move takes {@value #MOVE_TICKS} ticks. */
public class BlastDoorBlockEntity extends MachineBlockEntity implements BlockEntityControllable {
    public static final int MOVE_TICKS = 60;

    public int phase;
    public boolean retracting;
    private int timer;

    public BlastDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLAST_DOOR.get(), pos, state, 0);
    }

    public void tickServer() {
        if (phase == 1 && ++timer >= MOVE_TICKS) {
            phase = retracting ? 2 : 0;
            timer = 0;
            markChanged();
            syncUnitsChanged(1, 1L);
        }
        networkPackNT(100);
    }

    public void beginOpening() {
        phase = 1;
        retracting = true;
        timer = 0;
        markChanged();
        syncUnitsChanged(3, 1L);
    }

    public void beginClosing() {
        phase = 1;
        retracting = false;
        timer = 0;
        markChanged();
        syncUnitsChanged(3, 1L);
    }

    /** Opens a shut door or shuts an open one; false while it moves. */
    public boolean requestToggle(@Nullable Player player) {
        if (phase == 0) beginOpening();
        else if (phase == 2) beginClosing();
        else return false;
        return true;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("phase", phase);
        output.putBoolean("retracting", retracting);
        output.putInt("timer", timer);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        phase = input.getIntOr("phase", 0);
        retracting = input.getBooleanOr("retracting", false);
        timer = input.getIntOr("timer", 0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeInt(phase);
            buf.writeBoolean(retracting);
            buf.writeInt(timer);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            phase = buf.readInt();
            retracting = buf.readBoolean();
            timer = buf.readInt();
        } else super.readSyncUnit(unit, buf);
    }

    public BlockPos getControlPos() {
        return worldPosition;
    }

    public Level getControlWorld() {
        return level;
    }
}
