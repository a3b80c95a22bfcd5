// Stand-in for the host mod (com.hbm): the part CableGaugeBlockEntity and PipeGaugeBlockEntity of com.hbm.blockentity.network share, written from the addon's callers.
package com.hbm.blockentity.network;

import com.hbm.blockentity.MachineBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A gauge on a network line: what the network moved through it this tick and over the last 20
 * ticks, synced in unit 0. The host's networks report the amounts; no stand-in network does.
 */
public abstract class NetworkGaugeBlockEntity extends MachineBlockEntity {
    protected long transferredThisTick;
    protected long transferredLastInterval;

    protected NetworkGaugeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
    }

    public void tickServer() {
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            buf.writeLong(transferredThisTick);
            buf.writeLong(transferredLastInterval);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            transferredThisTick = buf.readLong();
            transferredLastInterval = buf.readLong();
        } else super.readSyncUnit(unit, buf);
    }
}
