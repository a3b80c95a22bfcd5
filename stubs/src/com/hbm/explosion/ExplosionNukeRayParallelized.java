// Stand-in for the host mod (com.hbm): com.hbm.explosion.ExplosionNukeRayParallelized, written from the addon's callers.
package com.hbm.explosion;

import com.hbm.interfaces.ExplosionRay;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A nuclear blast cast as rays from the centre, at most radius blocks long: each ray loses strength by the
 * resistance of the blocks it passes (scaled so that a stone block costs 1, air half of that, or 1 with
 * algorithm 0); the blocks it gets through are cleared. First the rays are cast (a share per update), then
 * the cleared blocks are applied chunk by chunk.
 */
public class ExplosionNukeRayParallelized implements ExplosionRay {
    /** The explosion resistance of stone, the unit of the rays' cost. */
    private static final double STONE_RESISTANCE = 6.0;
    protected final Level level;
    protected final int x;
    protected final int y;
    protected final int z;
    protected final int strength;
    protected final int radius;
    protected final int algorithm;
    private final int rays;
    private final Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<BlockState>> chunks = new Long2ObjectOpenHashMap<>();
    private final LongArrayList order = new LongArrayList();
    private int cast;
    private long completed;

    public ExplosionNukeRayParallelized(Level level, double x, double y, double z, int strength, int radius, int algorithm) {
        this.level = level;
        this.x = Mth.floor(x);
        this.y = Mth.floor(y);
        this.z = Mth.floor(z);
        this.strength = strength;
        this.radius = radius;
        this.algorithm = algorithm;
        this.rays = (int) Math.min(200_000L, Math.max(64L, (long) (4 * Math.PI * radius * radius)));
    }

    @Override
    public void update(long nanos) {
        long deadline = System.nanoTime() + nanos;
        while (cast < rays) {
            castRay(cast++);
            if ((cast & 255) == 0 && System.nanoTime() > deadline) return;
        }
        while (!order.isEmpty()) {
            long chunk = order.removeLong(order.size() - 1);
            Long2ObjectOpenHashMap<BlockState> blast = chunks.remove(chunk);
            LongArrayList single = new LongArrayList();
            for (Long2ObjectMap.Entry<BlockState> entry : blast.long2ObjectEntrySet())
                if (level.getBlockState(BlockPos.of(entry.getLongKey())).hasBlockEntity()) single.add(entry.getLongKey());
            chunkFixup(chunk, blast, single, completed++, new Long2LongOpenHashMap());
            if (System.nanoTime() > deadline) return;
        }
    }

    @Override
    public boolean isComplete() {
        return cast >= rays && order.isEmpty();
    }

    /** Applies one chunk of the blast: every position gets its new state; single positions update neighbours too. */
    protected void chunkFixup(long chunkPos, Long2ObjectOpenHashMap<BlockState> blastChunk, LongArrayList singlePositions,
                              long completed, Long2LongOpenHashMap indirect) {
        for (Long2ObjectMap.Entry<BlockState> entry : blastChunk.long2ObjectEntrySet()) {
            boolean single = singlePositions.contains(entry.getLongKey());
            level.setBlock(BlockPos.of(entry.getLongKey()), entry.getValue(), single ? Block.UPDATE_ALL : Block.UPDATE_CLIENTS);
        }
    }

    /** Ray i of a Fibonacci sphere of directions. */
    private void castRay(int i) {
        double dy = 1 - 2 * (i + 0.5) / rays;
        double ring = Math.sqrt(1 - dy * dy);
        double angle = Math.PI * (3 - Math.sqrt(5)) * i;
        double dx = Math.cos(angle) * ring;
        double dz = Math.sin(angle) * ring;
        double power = strength;
        for (int step = 1; step <= radius && power > 0; step++) {
            BlockPos pos = BlockPos.containing(x + 0.5 + dx * step, y + 0.5 + dy * step, z + 0.5 + dz * step);
            if (level.isOutsideBuildHeight(pos)) break;
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                power -= algorithm == 0 ? 1.0 : 0.5;
                continue;
            }
            double exponent = algorithm == 2 ? 0.75 : 1.0;
            power -= Math.pow(state.getBlock().getExplosionResistance() + 1, exponent) / Math.pow(STONE_RESISTANCE + 1, exponent);
            if (power <= 0) break;
            long chunk = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
            Long2ObjectOpenHashMap<BlockState> blast = chunks.get(chunk);
            if (blast == null) {
                chunks.put(chunk, blast = new Long2ObjectOpenHashMap<>());
                order.add(chunk);
            }
            blast.put(pos.asLong(), Blocks.AIR.defaultBlockState());
        }
    }
}
