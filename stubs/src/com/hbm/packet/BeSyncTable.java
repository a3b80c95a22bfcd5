// Stand-in for the host mod (com.hbm): com.hbm.packet.BeSyncTable, written from the addon's callers.
package com.hbm.packet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Block entities that send their sync units to the players within a range, by level and position. */
public final class BeSyncTable {
    private static final Map<Key, Entry> ENTRIES = new HashMap<>();

    private BeSyncTable() {
    }

    private record Key(Level level, long pos) {
    }

    private record Entry(BlockEntity blockEntity, int range, SyncAudience audience) {
    }

    /** Records the block entity and sends the snapshot to every player within range (delta where possible). */
    public static void refresh(SyncUnitState.Snapshot snapshot, BlockEntity blockEntity, ServerLevel level, BlockPos pos,
                               int blockEntityType, int range, SyncAudience audience) {
        ENTRIES.put(new Key(level, pos.asLong()), new Entry(blockEntity, range, audience));
        double squared = (double) range * range;
        for (ServerPlayer player : PacketWire.players(level)) {
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > squared) continue;
            long base = snapshot.base(ChunkTrackerIndex.held(player, level, pos));
            PacketWire.sendTo(snapshot.retainFrame(pos.asLong(), blockEntityType, base, snapshot.selectedUnits(base)), player);
            ChunkTrackerIndex.hold(player, level, pos, snapshot.revision());
        }
    }

    /** Removes the entry of this block entity (only when it is still the one recorded at pos). */
    public static void evict(ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        Key key = new Key(level, pos.asLong());
        Entry entry = ENTRIES.get(key);
        if (entry != null && entry.blockEntity() == blockEntity) ENTRIES.remove(key);
    }
}
