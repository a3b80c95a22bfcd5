// Stand-in for the host mod (com.hbm): com.hbm.blockentity.network.PipeGaugeBlockEntity, written from the addon's callers.
package com.hbm.blockentity.network;

import com.hbm.blockentity.MachineBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A gauge on a network line: the network reports the fluid (mB) it moves through the gauge
 * ({@link #recordTransfer}); the gauge shows this tick's amount and the sum over the last 20 ticks.
 */
public class PipeGaugeBlockEntity extends MachineBlockEntity {
    private long transferredThisTick;
    private long transferredLastInterval;
    private long counting;
    private long accumulating;

    public PipeGaugeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
    }

    public void recordTransfer(long amount) {
        counting += amount;
    }

    public void tickServer() {
        transferredThisTick = counting;
        accumulating += counting;
        counting = 0;
        if (level.getGameTime() % 20L == 0L) {
            transferredLastInterval = accumulating;
            accumulating = 0;
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    public long getTransferredThisTick() {
        return transferredThisTick;
    }

    public long getTransferredLastInterval() {
        return transferredLastInterval;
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
