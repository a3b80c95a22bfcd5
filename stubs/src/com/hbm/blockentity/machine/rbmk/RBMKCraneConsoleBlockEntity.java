// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKCraneConsoleBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.cytavo.control.endpoint.BlockEntityControllable;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.extprop.PlayerState;
import com.hbm.handler.CraneKey;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The RBMK crane console: a rigged crane's hook moves over the reactor within its spans, steered
 * by the player at the console; a lift request raises the hook over ticks. Sync unit 0 is the hook.
 */
public class RBMKCraneConsoleBlockEntity extends MachineBlockEntity implements BlockEntityControllable {
    public static final double SPEED = 0.05D;
    public static final int LIFT_TICKS = 40;

    public boolean rigged;
    public double hookFront;
    public double hookLeft;
    public double spanFront = 7D;
    public double spanBack = 7D;
    public double spanLeft = 7D;
    public double spanRight = 7D;
    public double tiltFront;
    public double tiltLeft;
    public double lift;
    private boolean liftRequested;

    public RBMKCraneConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RBMK_CRANE_CONSOLE.get(), pos, state, 0);
    }

    public boolean isLifting() {
        return lift > 0D;
    }

    public void requestLift() {
        liftRequested = true;
    }

    public void tickServer() {
        tiltFront = 0D;
        tiltLeft = 0D;
        steer(false);
        if (liftRequested && !isLifting()) {
            lift = LIFT_TICKS;
            liftRequested = false;
        } else if (isLifting()) {
            lift = Math.max(0D, lift - 1D);
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(64);
    }

    /** Moves the hook by the keys held by the player at the console; {@code hover} only looks. */
    public void steer(boolean hover) {
        if (!rigged || level == null) return;
        for (Player player : level.players()) {
            if (player.distanceToSqr(Vec3.atCenterOf(worldPosition)) > 4D) continue;
            PlayerState state = PlayerState.getOrCreate(player);
            int x = (state.held(CraneKey.UP) ? 1 : 0) - (state.held(CraneKey.DOWN) ? 1 : 0);
            int z = (state.held(CraneKey.LEFT) ? 1 : 0) - (state.held(CraneKey.RIGHT) ? 1 : 0);
            if (state.held(CraneKey.LOAD) && !hover) requestLift();
            if (hover || isLifting()) return;
            hbm$syncSet$RBMKCraneConsoleBlockEntity$hookFront(Math.clamp(hookFront + x * SPEED, -spanBack, spanFront));
            hbm$syncSet$RBMKCraneConsoleBlockEntity$hookLeft(Math.clamp(hookLeft + z * SPEED, -spanRight, spanLeft));
            tiltFront = x * 30;
            tiltLeft = z * 30;
            return;
        }
    }

    public final void hbm$syncSet$RBMKCraneConsoleBlockEntity$hookFront(double next) {
        if (hookFront != next) {
            hookFront = next;
            syncUnitsChanged(3, 1L);
        }
    }

    public final void hbm$syncSet$RBMKCraneConsoleBlockEntity$hookLeft(double next) {
        if (hookLeft != next) {
            hookLeft = next;
            syncUnitsChanged(3, 1L);
        }
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("rigged", rigged);
        output.putDouble("hookFront", hookFront);
        output.putDouble("hookLeft", hookLeft);
        output.putDouble("lift", lift);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        rigged = input.getBooleanOr("rigged", false);
        hookFront = input.getDoubleOr("hookFront", 0D);
        hookLeft = input.getDoubleOr("hookLeft", 0D);
        lift = input.getDoubleOr("lift", 0D);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeBoolean(rigged);
            buf.writeDouble(hookFront);
            buf.writeDouble(hookLeft);
            buf.writeDouble(tiltFront);
            buf.writeDouble(tiltLeft);
            buf.writeDouble(lift);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            rigged = buf.readBoolean();
            hookFront = buf.readDouble();
            hookLeft = buf.readDouble();
            tiltFront = buf.readDouble();
            tiltLeft = buf.readDouble();
            lift = buf.readDouble();
        } else super.readSyncUnit(unit, buf);
    }

    public BlockPos getControlPos() {
        return worldPosition;
    }

    public Level getControlWorld() {
        return level;
    }
}
