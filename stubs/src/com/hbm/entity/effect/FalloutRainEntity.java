// Stand-in for the host mod (com.hbm): com.hbm.entity.effect.FalloutRainEntity, written from the addon's callers.
package com.hbm.entity.effect;

import com.hbm.config.FalloutConfigJSON;
import com.hbm.data.ExplosionData;
import com.hbm.entity.ModEntities;
import com.hbm.entity.PlainEntity;
import com.hbm.world.biome.NtmBiomes;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Fallout rain: walks every column within its scale (a share per tick), lets {@link #stompColumn} stage the
 * block changes by the fallout table, then applies them, drops the loose blocks and gives the chunks the
 * crater biome ({@link #finishOnMain}).
 */
public class FalloutRainEntity extends PlainEntity {
    /** Columns stomped per tick. */
    private static final int COLUMNS_PER_TICK = 2048;
    /** The fallout table in use, set when the work starts. */
    protected List<FalloutConfigJSON.FalloutEntry> falloutTable = List.of();
    private int scale;
    private FalloutWork work;

    public FalloutRainEntity(EntityType<? extends FalloutRainEntity> type, Level level) {
        super(type, level);
    }

    public static FalloutRainEntity statFac(Level level, int range, double x, double y, double z) {
        FalloutRainEntity rain = new FalloutRainEntity(ModEntities.FALLOUT_RAIN.get(), level);
        rain.setScale(range);
        rain.setPos(x, y, z);
        return rain;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        startWorkersIfNeeded(level);
        if (work.calculate()) finishOnMain();
    }

    /** Reads the fallout table and sets up the walk over the columns (once). */
    protected void startWorkersIfNeeded(ServerLevel level) {
        if (work != null) return;
        falloutTable = FalloutConfigJSON.entries(level.registryAccess());
        work = new FalloutWork(level);
    }

    /** Applies the staged changes, drops loose blocks, sets the crater biome and removes the rain. */
    protected void finishOnMain() {
        ServerLevel level = (ServerLevel) level();
        WorkerScratch scratch = work.scratch;
        for (Long2ObjectMap.Entry<BlockState> entry : scratch.updates.long2ObjectEntrySet())
            level.setBlock(BlockPos.of(entry.getLongKey()), entry.getValue(), Block.UPDATE_ALL);
        for (Long2ObjectMap.Entry<BlockState> entry : scratch.spawnFalling.long2ObjectEntrySet())
            FallingBlockEntity.fall(level, BlockPos.of(entry.getLongKey()), entry.getValue());
        for (long chunk : work.craterChunks)
            applyCraterBiome(level, ChunkPos.getX(chunk), ChunkPos.getZ(chunk), scale);
        discard();
    }

    /**
     * Stages the changes of one column: from the top down, the first solid blocks go through the table;
     * at most three solid blocks deep.
     */
    protected void stompColumn(ServerLevel level, LevelChunkSection[] staged, WorkerScratch scratch, int sx, int sz,
                               int x, int z, double rampRow, int minY, int maxY) {
        int depth = 0;
        for (int y = maxY; y >= minY && depth < 3; y--) {
            BlockState current = readSection(level, staged, sx, y, sz);
            if (current.isAir()) continue;
            boolean hit = false;
            for (FalloutConfigJSON.FalloutEntry entry : falloutTable) {
                BlockState result = entry.eval(level, scratch.pos.set(x, y, z), current, rampRow, scratch.random);
                if (result != null) {
                    scratch.updates.put(BlockPos.asLong(x, y, z), result);
                    if (entry.restrictDepth()) depth++;
                    hit = true;
                    break;
                }
            }
            if (!hit && current.isSolidRender()) depth++;
        }
    }

    /** The block at local column (sx, sz) and height y of the staged chunk sections. */
    protected BlockState readSection(ServerLevel level, LevelChunkSection[] staged, int sx, int y, int sz) {
        int index = level.getSectionIndex(y);
        if (index < 0 || index >= staged.length) return Blocks.AIR.defaultBlockState();
        return staged[index].getBlockState(sx, y & 15, sz);
    }

    protected boolean isFlammable(BlockState state) {
        return ((FireBlock) Blocks.FIRE).getBurnOdds(state) > 0;
    }

    /** The biome the rain's chunks become, or null for none. */
    protected ResourceKey<Biome> getCraterBiomeKey(int centerChunkX, int centerChunkZ, int scale) {
        return NtmBiomes.CRATER;
    }

    /** Gives the chunk's cells within scale of the centre the crater biome (when that biome is loaded). */
    protected void applyCraterBiome(ServerLevel level, int cx, int cz, int scale) {
        ResourceKey<Biome> key = getCraterBiomeKey(Math.floorDiv((int) getX(), 16), Math.floorDiv((int) getZ(), 16), scale);
        LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
        if (key == null || chunk == null) return;
        Holder<Biome> crater = level.registryAccess().lookup(Registries.BIOME).flatMap(biomes -> biomes.get(key)).orElse(null);
        if (crater == null) return;
        chunk.fillBiomesFromNoise((qx, qy, qz) -> {
            double distance = Math.hypot(QuartPos.toBlock(qx) + 2 - getX(), QuartPos.toBlock(qz) + 2 - getZ());
            return distance <= scale ? crater : chunk.getNoiseBiome(qx, qy, qz);
        });
        chunk.markUnsaved();
    }

    /** What a worker stages: block changes, blocks that fall, and its scratch position and random. */
    public static final class WorkerScratch {
        public final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        public final Long2ObjectOpenHashMap<BlockState> updates = new Long2ObjectOpenHashMap<>();
        public final Long2ObjectOpenHashMap<BlockState> spawnFalling = new Long2ObjectOpenHashMap<>();
        public final RandomSource random = RandomSource.create();
    }

    /** The walk over the columns within scale, ring by ring outwards. */
    final class FalloutWork {
        private final ServerLevel level;
        private final WorkerScratch scratch = new WorkerScratch();
        private final LongLinkedOpenHashSet craterChunks = new LongLinkedOpenHashSet();
        private final int centerX;
        private final int centerZ;
        private int dx;
        private int dz;

        FalloutWork(ServerLevel level) {
            this.level = level;
            this.centerX = (int) Math.floor(getX());
            this.centerZ = (int) Math.floor(getZ());
            this.dx = -scale;
            this.dz = -scale;
        }

        /** Stomps the next share of columns; true once every column is done. */
        boolean calculate() {
            for (int done = 0; done < COLUMNS_PER_TICK; ) {
                if (dz > scale) return true;
                int x = centerX + dx;
                int z = centerZ + dz;
                double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
                if (distance <= scale) {
                    LevelChunk chunk = level.getChunk(x >> 4, z >> 4);
                    int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                    stompColumn(level, chunk.getSections(), scratch, x & 15, z & 15, x, z,
                            scale == 0 ? 0 : distance / scale * 100, level.getMinY(), top);
                    if (ExplosionData.FALLOUT_CRATER_BIOMES.get())
                        craterChunks.add(ChunkPos.pack(x >> 4, z >> 4));
                    done++;
                }
                if (++dx > scale) {
                    dx = -scale;
                    dz++;
                }
            }
            return dz > scale;
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        scale = input.getIntOr("scale", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("scale", scale);
    }
}
