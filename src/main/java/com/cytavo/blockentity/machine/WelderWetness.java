package com.cytavo.blockentity.machine;

import com.hbm.blockentity.ChunkPublication;
import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;
import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-level index of arc welders by the chunk columns their probed volume touches, used to keep each welder's
 * "water nearby" flag current. The probed volume is two blocks around the welder horizontally and from its own
 * level up to two blocks above it.
 */
public final class WelderWetness {
    /**
     * Maps each chunk column to the welders whose probed volume reaches into it. The volume is
     * five blocks wide, so a welder sits in at most four columns.
     */
    private final Long2ObjectOpenHashMap<ReferenceOpenHashSet<ArcWelderBlockEntity>> chunks = new Long2ObjectOpenHashMap<>();
    /// Indexed chunk columns that are currently not readable and are skipped while scanning.
    private final LongOpenHashSet unreadable = new LongOpenHashSet();

    private WelderWetness() {
    }

    /// Indexes {@code welder} and binds its removal from the index to the welder's lifecycle.
    public static void attach(ServerLevel level, ArcWelderBlockEntity welder) {
        register(level, welder);
        ForeignBridges.of(welder).bind(new Indexed(welder));
    }

    /// Removes the welder from the index when severed and adds it back when rearmed.
    private record Indexed(ArcWelderBlockEntity welder) implements Binding {
        @Override
        public void sever() {
            WelderWetness.remove((ServerLevel) welder.getLevel(), welder);
        }

        @Override
        public void rearm(BlockEntity be) {
            WelderWetness.register((ServerLevel) welder.getLevel(), welder);
        }
    }

    private static void register(ServerLevel level, ArcWelderBlockEntity welder) {
        var index = level.cytavo$welderWetness();
        if (index == null) level.cytavo$welderWetness(index = new WelderWetness());
        var core = welder.getBlockPos();
        // The shift floors negative coordinates too. A welder at x=15 spans 13..17, which is
        // columns 0 and 1. At x=5 it is column 0 only, and at x=-1 it is column -1.
        for (int x = (core.getX() - 2) >> 4; x <= (core.getX() + 2) >> 4; x++)
            for (int z = (core.getZ() - 2) >> 4; z <= (core.getZ() + 2) >> 4; z++)
                index.chunks.computeIfAbsent(ChunkPos.pack(x, z), key -> new ReferenceOpenHashSet<>()).add(welder);
        // Long.MIN_VALUE is passed as the excluded column, meaning no column is excluded.
        refresh(level, index, welder, Long.MIN_VALUE);
    }

    private static void remove(ServerLevel level, ArcWelderBlockEntity welder) {
        var index = level.cytavo$welderWetness();
        if (index == null) return;
        var core = welder.getBlockPos();
        for (int x = (core.getX() - 2) >> 4; x <= (core.getX() + 2) >> 4; x++)
            for (int z = (core.getZ() - 2) >> 4; z <= (core.getZ() + 2) >> 4; z++) {
                var key = ChunkPos.pack(x, z);
                var set = index.chunks.get(key);
                if (set == null) continue;
                set.remove(welder);
                if (set.isEmpty()) index.chunks.remove(key);
            }
        // With no welders indexed, leftover unreadable marks are dropped. Otherwise a mark stays
        // until residency reports the column readable.
        if (index.chunks.isEmpty()) index.unreadable.clear();
    }

    /// One block of the world has changed.
    public static void changed(ServerLevel level, BlockPos pos) {
        var index = level.cytavo$welderWetness();
        if (index == null) return;
        var set = index.chunks.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        if (set == null) return;
        for (var welder : set) {
            var core = welder.getBlockPos();
            // The set holds every welder of the column, so each one is range-checked against the
            // changed block.
            if (Math.abs(pos.getX() - core.getX()) > 2 || Math.abs(pos.getZ() - core.getZ()) > 2) continue;
            if (pos.getY() < core.getY() || pos.getY() > core.getY() + 2) continue; // only if the change falls within the probed volume
            refresh(level, index, welder, Long.MIN_VALUE);
        }
    }

    public static void changed(ServerLevel level, BlockPos pos, BlockState before, BlockState after) {
        // Only a switch between water and non-water triggers a rescan.
        if (before.getFluidState().is(FluidTags.WATER) != after.getFluidState().is(FluidTags.WATER)) changed(level, pos);
    }

    /// Marks {@code column} readable or unreadable and rescans the welders that reach into it.
    public static void residency(ServerLevel level, ChunkPos column, boolean readable) {
        var index = level.cytavo$welderWetness();
        if (index == null) return;
        var set = index.chunks.get(column.pack());
        if (readable) index.unreadable.remove(column.pack());
        if (set == null) return;
        // Marks are kept only for columns that currently index a welder.
        if (!readable) index.unreadable.add(column.pack());
        for (var welder : set) refresh(level, index, welder, readable ? Long.MIN_VALUE : column.pack());
    }

    /**
     * Scans 5×3×5 = 75 blocks and stops at the first water found. Excluded, unreadable and
     * unloaded columns count as dry. A chunk short of FULL is read only while it is being
     * published.
     */
    private static void refresh(ServerLevel level, WelderWetness index, ArcWelderBlockEntity welder, long excluded) {
        var core = welder.getBlockPos();
        var pos = new BlockPos.MutableBlockPos();
        boolean near = false;
        search:
        for (int x = -2; x <= 2; x++)
            for (int y = 0; y <= 2; y++)
                for (int z = -2; z <= 2; z++) {
                    pos.setWithOffset(core, x, y, z);
                    long column = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
                    if (column == excluded) continue;
                    if (index.unreadable.contains(column)) continue;
                    // only chunks that are already loaded are read; none is loaded for this scan
                    var chunk = ChunkUtil.chunkIfLoaded(level, pos);
                    if (chunk == null) continue;
                    if (!chunk.getFullStatus().isOrAfter(FullChunkStatus.FULL)
                            && !ChunkPublication.publishing(level, pos)) continue;
                    if (chunk.getBlockState(pos).getFluidState().is(FluidTags.WATER)) { near = true; break search; }
                }
        welder.cytavo$waterNearby(near);
    }
}
