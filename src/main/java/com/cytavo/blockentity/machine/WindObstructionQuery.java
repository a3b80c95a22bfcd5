package com.cytavo.blockentity.machine;

import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Tests whether a turbine's wind is obstructed by casting two slightly rising rays, 10° to either side of the
 * turbine's direction. Chunks the rays need are loaded through {@link WindChunkClaims}; until they are,
 * the query stays pending and is polled again every server tick.
 */
final class WindObstructionQuery implements AutoCloseable {
    private final ServerLevel level;
    private final BlockPos origin;
    private final double angle;

    enum Result {
        PENDING, CLEAR, OBSTRUCTED
    }
    /**
     * Columns this query has claimed, each once; all are released by close.
     */
    private final LongOpenHashSet held = new LongOpenHashSet();
    /// Block view over loaded chunks only: reading an unloaded one throws {@link WindObstructionQuery.MissingChunk}.
    private final LoadedView view = new LoadedView();

    /**
     * Index of the ray in progress (0 or 1). It survives a PENDING result, so polling resumes at
     * that ray.
     */
    private int ray;
    private boolean closed;
    private @Nullable Result completed;

    WindObstructionQuery(ServerLevel level, BlockPos origin, double angle) {
        this.level = level;
        this.origin = origin.immutable();
        // Rays are cast opposite to the given angle.
        this.angle = angle + 180;
        WindChunkClaims.of(level).active.add(this);
    }

    /// Advances the scan as far as the loaded chunks allow; returns PENDING while a needed chunk is missing.
    Result poll() {
        if (completed != null) return completed;
        if (closed) throw new IllegalStateException("Closed wind obstruction query");
        // A failed chunk load throws here instead of leaving the query pending forever.
        for (var c : held) WindChunkClaims.check(level, c);
        try {
            while (ray < 2) {
                // first ray 10° to one side, second 10° to the other
                double alpha = (this.angle + (ray == 0 ? 10 : -10)) / 180 * Math.PI;
                // Z is negated: alpha 0° points to +x, alpha 90° points to -z.
                double cx = Math.cos(alpha), cz = -Math.sin(alpha);
                // Starts 5 blocks above the origin block and 0.717 out along the ray. The ray then
                // runs 500 horizontally while rising 50, about 5.7°.
                var from = new Vec3(origin.getX() + 0.5, origin.getY() + 5, origin.getZ() + 0.5)
                        .add(cx * 0.717, 0, cz * 0.717);
                var to = from.add(cx * 500, 50, cz * 500);
                // the first block with a collision shape that the ray actually hits obstructs it
                boolean clear = BlockGetter.<Boolean, WindObstructionQuery>traverseBlocks(from, to, this,
                        (q, pos) -> {
                            var state = view.getBlockState(pos);
                            if (state.getCollisionShape(view, pos).isEmpty()) return null;
                            // Only blocks with a collision shape count, but the hit is tested
                            // against their outline shape.
                            return state.getShape(view, pos).clip(from, to, pos) == null ? null : Boolean.FALSE;
                        },
                        q -> Boolean.TRUE);
                // Either ray reaching its end means clear. OBSTRUCTED needs both rays blocked.
                if (clear) {
                    completed = Result.CLEAR;
                    close();
                    return completed;
                }
                ray++;
            }
            completed = Result.OBSTRUCTED;
            close();
            return completed;
        } catch (MissingChunk missing) {
            // claim the missing column once and retry the current ray on a later poll
            long column = ChunkPos.pack(missing.pos.getX() >> 4, missing.pos.getZ() >> 4);
            // held.add keeps one acquire per column, matching the single release in close.
            if (held.add(column)) WindChunkClaims.acquire(level, column);
            // The ray is cast again from its start, so blocks already traversed are read again.
            return Result.PENDING;
        }
    }

    static void tick(MinecraftServer server) {
        for (var level : server.getAllLevels()) {
            var cs = level.cytavo$windClaims();
            if (cs == null || cs.active.isEmpty()) continue;
            // copied, since a finishing query removes itself from the set
            for (var q : cs.active.toArray(new WindObstructionQuery[0])) q.poll();
        }
    }

    @Override
    public void close() {
        // Idempotent: poll closes on completion and the turbine may close again via cancelQuery.
        if (closed) return;
        closed = true;
        level.cytavo$windClaims().active.remove(this);
        for (var c : held) WindChunkClaims.release(level, c);
        held.clear();
    }

    private final class LoadedView implements BlockGetter {
        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            LevelChunk chunk = ChunkUtil.chunkIfLoaded(level, pos);
            if (chunk == null) throw new MissingChunk(pos);
            return chunk.getBlockEntity(pos);
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            // Positions outside build height need no chunk, so a ray rising past the limit never
            // waits on a load.
            if (level.isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
            LevelChunk chunk = ChunkUtil.chunkIfLoaded(level, pos);
            if (chunk == null) throw new MissingChunk(pos);
            return chunk.getBlockState(pos);
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            return getBlockState(pos).getFluidState();
        }

        @Override
        public int getHeight() {
            return level.getHeight();
        }

        @Override
        public int getMinY() {
            return level.getMinY();
        }
    }

    /// Unwinds the traversal when a chunk is not loaded; carries no stack trace.
    private static final class MissingChunk extends RuntimeException {
        final BlockPos pos;
        MissingChunk(BlockPos pos) {
            // No stack trace or suppression, since one is thrown for each missing chunk met.
            super(null, null, false, false);
            this.pos = pos.immutable();
        }
    }
}
