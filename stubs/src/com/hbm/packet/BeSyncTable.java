// Stand-in for the host mod (com.hbm): com.hbm.packet.BeSyncTable, written from the addon's callers.
package com.hbm.packet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Block entities that send their sync units to the players within a range. */
public final class BeSyncTable {
    private BeSyncTable() {
    }

    /** Sends the snapshot to every player within range (delta where possible). */
    public static void refresh(SyncUnitState.Snapshot snapshot, BlockEntity blockEntity, ServerLevel level, BlockPos pos,
                               int blockEntityType, int range, SyncAudience audience) {
        double squared = (double) range * range;
        for (ServerPlayer player : PacketWire.players(level)) {
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > squared) continue;
            PacketWire.sendFrame(snapshot, level, pos, blockEntityType, player);
        }
    }

    /** The stand-in records no entries, so there is nothing to remove. */
    public static void evict(ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
    }
}
