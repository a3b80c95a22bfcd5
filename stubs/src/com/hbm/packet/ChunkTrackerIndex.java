// Stand-in for the host mod (com.hbm): com.hbm.packet.ChunkTrackerIndex, written from the addon's callers.
package com.hbm.packet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Which sync-unit revision each player holds of each block entity. Initial data (the chunk's update tags)
 * counts for the player set with beginInitial.
 */
public final class ChunkTrackerIndex {
    private static final Map<UUID, Map<Key, Long>> HELD = new HashMap<>();
    private static final ThreadLocal<ServerPlayer> INITIAL = new ThreadLocal<>();

    private ChunkTrackerIndex() {
    }

    private record Key(Level level, long pos) {
    }

    /** Initial data built until endInitial goes to this player. */
    public static void beginInitial(ServerPlayer player) {
        INITIAL.set(player);
    }

    public static void endInitial() {
        INITIAL.remove();
    }

    /** The block entity's initial data was built from this snapshot; the initial player now holds it (negative when the data did not match the units). */
    public static void initialSnapshot(BlockEntity blockEntity, SyncUnitState.Snapshot snapshot, boolean matchesUnits) {
        ServerPlayer player = INITIAL.get();
        if (player != null && blockEntity.getLevel() != null)
            hold(player, blockEntity.getLevel(), blockEntity.getBlockPos(), matchesUnits ? snapshot.revision() : -snapshot.revision());
    }

    /** A frame of this revision went to the player. */
    public static void snapshotSent(ServerPlayer player, BlockEntity blockEntity, long revision) {
        if (blockEntity.getLevel() != null) hold(player, blockEntity.getLevel(), blockEntity.getBlockPos(), revision);
    }

    static long held(ServerPlayer player, Level level, BlockPos pos) {
        Map<Key, Long> held = HELD.get(player.getUUID());
        Long revision = held == null ? null : held.get(new Key(level, pos.asLong()));
        return revision == null ? 0L : revision;
    }

    static void hold(ServerPlayer player, Level level, BlockPos pos, long revision) {
        HELD.computeIfAbsent(player.getUUID(), unused -> new HashMap<>()).put(new Key(level, pos.asLong()), revision);
    }

    static void drop(Level level, BlockPos pos) {
        Key key = new Key(level, pos.asLong());
        for (Map<Key, Long> held : HELD.values()) held.remove(key);
    }
}
