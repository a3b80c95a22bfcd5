// Stand-in for the host mod (com.hbm): com.hbm.handler.radiation.RadiationSystemNT, written from the addon's callers.
package com.hbm.handler.radiation;

import it.unimi.dsi.fastutil.longs.Long2DoubleMap;
import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Area radiation, kept per chunk of each level. Every second (20 ticks) each chunk's radiation decays by 1 %,
 * and chunks above {@link #DECAY_THRESHOLD} have a few random surface blocks decayed. Blocks marked
 * rad-resistant shield against it.
 */
public final class RadiationSystemNT {
    /** Radiation above which a chunk's blocks start to decay. */
    public static final double DECAY_THRESHOLD = 1000;
    private static final Map<ResourceKey<Level>, Long2DoubleOpenHashMap> RADIATION = new HashMap<>();
    private static final Map<Block, Predicate<BlockState>> RESISTANT = new HashMap<>();
    private static int ticks;

    private RadiationSystemNT() {
    }

    private static Long2DoubleOpenHashMap of(ServerLevel level) {
        return RADIATION.computeIfAbsent(level.dimension(), unused -> new Long2DoubleOpenHashMap());
    }

    /** The radiation of the chunk at pos. */
    public static double getRadForCoord(ServerLevel level, BlockPos pos) {
        return of(level).get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** Adds radiation to the chunk at pos. */
    public static void incrementRad(ServerLevel level, BlockPos pos, double amount) {
        if (amount <= 0) return;
        of(level).addTo(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4), amount);
    }

    /** Adds emission to the chunk at pos, but not beyond saturation. */
    public static void incrementRad(ServerLevel level, BlockPos pos, double emission, double saturation) {
        long chunk = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
        double current = of(level).get(chunk);
        if (current >= saturation) return;
        of(level).put(chunk, Math.min(saturation, current + emission));
    }

    /** Blocks of this kind shield against radiation. */
    public static void markRadResistant(Block block) {
        markRadResistant(block, state -> true);
    }

    /** Blocks of this kind shield against radiation in the states the predicate accepts. */
    public static void markRadResistant(Block block, Predicate<BlockState> when) {
        RESISTANT.put(block, when);
    }

    public static boolean isRadResistant(BlockState state) {
        Predicate<BlockState> when = RESISTANT.get(state.getBlock());
        return when != null && when.test(state);
    }

    /** Run at the end of every server tick. */
    public static void updateSystem(MinecraftServer server) {
        if (++ticks % 20 != 0) return;
        for (ServerLevel level : server.getAllLevels()) {
            Long2DoubleOpenHashMap chunks = RADIATION.get(level.dimension());
            if (chunks == null) continue;
            for (Long2DoubleMap.Entry entry : chunks.long2DoubleEntrySet()) {
                if (entry.getDoubleValue() > DECAY_THRESHOLD) decayLocal(level, entry.getLongKey());
                entry.setValue(entry.getDoubleValue() * 0.99);
            }
            chunks.long2DoubleEntrySet().removeIf(entry -> entry.getDoubleValue() < 0.01);
        }
    }

    /** Decays a few random surface blocks of a hot chunk (only in loaded chunks). */
    private static void decayLocal(ServerLevel level, long chunk) {
        int x0 = ChunkPos.getX(chunk) << 4;
        int z0 = ChunkPos.getZ(chunk) << 4;
        if (level.getChunkSource().getChunkNow(x0 >> 4, z0 >> 4) == null) return;
        RandomSource random = level.getRandom();
        for (int i = 0; i < 4; i++) {
            int x = x0 + random.nextInt(16);
            int z = z0 + random.nextInt(16);
            BlockPos pos = new BlockPos(x, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
            RadiationWorldHandler.decayBlock(level, pos, level.getBlockState(pos));
        }
    }
}
