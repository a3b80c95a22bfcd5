/*
 * Keeps a per-level index from chunk keys to the positions of turbine cores whose shafts cross
 * those chunks, so that a chunk becoming readable reaches the affected cores. file adds a core
 * under each chunk its shaft spans and returns those keys; leave must later get the same core
 * position and array to undo them, dropping chunks left with no owners. readable notifies each
 * owner whose own chunk MultiblockCoreBlock.readableChunk returns.
 */
package com.cytavo.blockentity.machine.turbine;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class TurbineShafts {
    private TurbineShafts() {}

    static long[] file(ServerLevel level,TurbineCoreBlockEntity core,int length) {
        LongOpenHashSet chunks = new LongOpenHashSet();
        BlockPos origin = core.getBlockPos();
        // i runs from 0 to length inclusive, so a length of 16 covers 17 blocks; the set keeps
        // each chunk once even when many blocks share it.
        for(int i = 0;i<=length;i++) chunks.add(ChunkPos.pack(origin.relative(core.direction(),i)));
        long[] filed = chunks.toLongArray();
        Long2ObjectOpenHashMap<LongOpenHashSet> index = level.cytavo$turbineShafts();
        for(long chunk : filed)
            index.computeIfAbsent(chunk,l -> new LongOpenHashSet()).add(origin.asLong());
        return filed;
    }
    static void leave(ServerLevel level,BlockPos core,long[] filed) {
        Long2ObjectOpenHashMap<LongOpenHashSet> index = level.cytavo$turbineShafts();
        for(long chunk : filed) {
            LongOpenHashSet owners = index.get(chunk);
            owners.remove(core.asLong());
            if (owners.isEmpty()) index.remove(chunk);
        }
    }

    public static void readable(ServerLevel level,long chunk) {
        LongOpenHashSet owners = level.cytavo$turbineShafts().get(chunk);
        if (owners == null)
            return;
        // Iterates a copy of the owners, so chunkReadable can file or leave during the loop
        // without disturbing it.
        for(long owner : owners.toLongArray()) {
            LevelChunk held = MultiblockCoreBlock.readableChunk(level,BlockPos.getX(owner),BlockPos.getZ(owner));
            if (held != null)
                ((TurbineCoreBlockEntity)held.getBlockEntity(BlockPos.of(owner))).chunkReadable(chunk);
        }
    }
}
