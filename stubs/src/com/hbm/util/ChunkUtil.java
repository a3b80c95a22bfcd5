// Stand-in for the host mod (com.hbm): com.hbm.util.ChunkUtil, written from the addon's callers.
package com.hbm.util;

import com.hbm.blockentity.ChunkPublication;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

/** Chunk access that never loads a chunk, chunk tickets for blasts, and section carving. */
public final class ChunkUtil {
    /** Chunks held loaded by blast tickets, per level (a chunk may be held several times). */
    private static final Map<ServerLevel, Long2ObjectOpenHashMap<int[]>> TICKETS = new WeakHashMap<>();

    private ChunkUtil() {
    }

    public static @Nullable LevelChunk chunkIfLoaded(Level level, BlockPos pos) {
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static @Nullable BlockState blockStateIfLoaded(Level level, BlockPos pos) {
        LevelChunk chunk = chunkIfLoaded(level, pos);
        return chunk == null ? null : chunk.getBlockState(pos);
    }

    public static @Nullable BlockEntity blockEntityIfLoaded(Level level, BlockPos pos) {
        return chunkIfLoaded(level, pos) == null ? null : level.getBlockEntity(pos);
    }

    /** The chunk if it is loaded and live now, by packed ChunkPos. */
    public static @Nullable LevelChunk liveChunkNow(ServerLevel level, long chunk) {
        return level.getChunkSource().getChunkNow(ChunkPos.getX(chunk), ChunkPos.getZ(chunk));
    }

    /** The block entity's chunk needs saving: the chunk is marked directly, without the entity's own setChanged. */
    public static void markUnsaved(BlockEntity be) {
        if (be.getLevel() != null) be.getLevel().blockEntityChanged(be.getBlockPos());
    }

    /** Every published (readable) chunk of the level. */
    public static void forEachLoadedChunk(ServerLevel level, Consumer<LevelChunk> action) {
        for (long chunk : ChunkPublication.readableChunks(level)) {
            LevelChunk loaded = liveChunkNow(level, chunk);
            if (loaded != null) action.accept(loaded);
        }
    }

    /** The replaced state's removal hook (neighbour effects), for writes that skipped it. */
    public static void dispatchRemovalHook(ServerLevel level, BlockPos pos, BlockState old, BlockState now) {
        if (!old.is(now.getBlock())) old.affectNeighborsAfterRemoval(level, pos, false);
    }

    /** Writes a state where the old one was already emptied (its drops and entity are gone). */
    public static void replaceEmptied(ServerLevel level, BlockPos pos, BlockState state, int flags) {
        level.setBlock(pos, state, flags);
    }

    // ----- blast tickets -----

    /** Holds the chunk (packed ChunkPos) loaded until released. */
    public static void addBlastTicket(ServerLevel level, long chunk) {
        Long2ObjectOpenHashMap<int[]> held = TICKETS.computeIfAbsent(level, ignored -> new Long2ObjectOpenHashMap<>());
        // In this stub a blast ticket is only a count kept in TICKETS: no ticket is given to the
        // level's chunk source, so Minecraft may still unload the chunk while it is held here.
        held.computeIfAbsent(chunk, ignored -> new int[1])[0]++;
    }

    /** Loads every chunk held by a ticket. */
    public static void flushChunkTickets(ServerLevel level) {
        Long2ObjectOpenHashMap<int[]> held = TICKETS.get(level);
        if (held == null) return;
        for (long chunk : held.keySet().toLongArray()) level.getChunk(ChunkPos.getX(chunk), ChunkPos.getZ(chunk));
    }

    /** The chunk's load, complete once a ticket holds it and it is loaded. */
    public static @Nullable CompletableFuture<ChunkResult<LevelChunk>> blastChunkFuture(ServerLevel level, long chunk) {
        Long2ObjectOpenHashMap<int[]> held = TICKETS.get(level);
        if (held == null || !held.containsKey(chunk)) return null;
        LevelChunk loaded = liveChunkNow(level, chunk);
        // This stub does not complete a future for a chunk that is not loaded yet; only a chunk
        // already live gets a finished future.
        return loaded == null ? new CompletableFuture<>() : CompletableFuture.completedFuture(ChunkResult.of(loaded));
    }

    public static void releaseChunkAsync(ServerLevel level, long chunk) {
        Long2ObjectOpenHashMap<int[]> held = TICKETS.get(level);
        if (held == null) return;
        int[] count = held.get(chunk);
        if (count != null && --count[0] <= 0) held.remove(chunk);
    }

    /** Holds the entity's own chunk loaded. */
    public static void holdOwnChunk(Entity entity) {
        if (entity.level() instanceof ServerLevel level) {
            addBlastTicket(level, ChunkPos.pack(entity.blockPosition()));
            flushChunkTickets(level);
        }
    }

    // ----- section carving -----

    /**
     * Empties the allowed blocks of section {@code index} in the snapshot. Every removed state is
     * recorded by packed position; positions holding a block entity are also listed as external.
     * Returns whether anything was removed.
     */
    public static boolean carveSnapshot(ServerLevel level, int chunkX, int chunkZ, int index, SectionSnapshot snapshot,
            ConcurrentBitSet allowed, LongArrayList external, Long2ObjectOpenHashMap<BlockState> removed) {
        LevelChunkSection section = snapshot.sections[index];
        if (section == null || section.hasOnlyAir()) return false;
        BlockState air = Blocks.AIR.defaultBlockState();
        int baseY = level.getMinY() + index * 16;
        boolean any = false;
        for (int ly = 0; ly < 16; ly++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    if (!allowed.get(LocalBlockIndex.pack(lx, ly, lz))) continue;
                    BlockState state = section.getBlockState(lx, ly, lz);
                    if (state.isAir()) continue;
                    long pos = BlockPos.asLong(chunkX * 16 + lx, baseY + ly, chunkZ * 16 + lz);
                    removed.put(pos, state);
                    if (state.hasBlockEntity()) external.add(pos);
                    else section.setBlockState(lx, ly, lz, air);
                    any = true;
                }
            }
        }
        return any;
    }

    /**
     * Finishes a carved block: clients and neighbours are told. Returns whether the light must be
     * checked again there.
     */
    public static boolean postCarveBlockUpdate(ServerLevel level, LevelChunk chunk, BlockPos pos, BlockState old, BlockState now) {
        chunk.markUnsaved();
        level.sendBlockUpdated(pos, old, now, Block.UPDATE_ALL);
        level.updateNeighborsAt(pos, now.getBlock());
        return old.getLightEmission() != now.getLightEmission() || old.canOcclude() != now.canOcclude();
    }

    /** Rechecks the light at the listed positions; done when the future completes. */
    public static CompletableFuture<?> updateLight(ServerLevel level, LevelChunk chunk, LongArrayList positions, long sections) {
        LongOpenHashSet seen = new LongOpenHashSet(positions);
        for (long pos : seen) level.getChunkSource().getLightEngine().checkBlock(BlockPos.of(pos));
        // The future is already complete when returned, although Minecraft's light engine only
        // queues checkBlock work and runs it later, so completion here does not mean the light is
        // done.
        return CompletableFuture.completedFuture(null);
    }

    /** Sends the whole chunk again to its watchers once the light is done. */
    public static void broadcastWholesaleResend(ServerLevel level, long chunk, CompletableFuture<?> lighting) {
        // This stub sends no chunk packet to watchers; once the future completes it only marks the
        // chunk unsaved.
        lighting.thenRun(() -> {
            LevelChunk loaded = liveChunkNow(level, chunk);
            if (loaded != null) loaded.markUnsaved();
        });
    }
}
