// Stand-in for Minecraft: net.minecraft.server.level.ServerChunkCache, written from the addon's callers.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * A server level's chunks, its generator (whose biome source gives new chunks their biomes) and
 * its entity tracking. Chunks are never unloaded, so a ticket only makes its chunks exist.
 */
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap;
    private final ServerLevel serverLevel;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private BiomeResolver biomes;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        super(level);
        this.serverLevel = level;
        this.generator = generator;
        this.randomState = randomState;
        this.chunkMap = new ChunkMap(level);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** Makes the chunks within the radius exist; the future is already done. */
    public CompletableFuture<ChunkResult<ChunkAccess>> addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                getChunk(pos.x() + x, pos.z() + z, true);
            }
        }
        // The chunks are made at once on the calling thread, whereas Minecraft loads them
        // asynchronously and completes the future later.
        return CompletableFuture.completedFuture(ChunkResult.of(getChunk(pos.x(), pos.z(), true)));
    }

    /** Chunks stay loaded here, so there is nothing to release. */
    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
    }

    /** A new chunk is published to the host mod's chunk lifecycle. */
    @Override
    protected void chunkLoaded(LevelChunk chunk) {
        com.hbm.blockentity.ChunkPublication.promoteNow(serverLevel, chunk);
        for (var listener : com.hbm.platform.ServerEvents.CHUNK_LOAD) listener.accept(serverLevel, chunk);
    }

    @Override
    public Holder<Biome> generatedBiome(int quartX, int quartY, int quartZ) {
        if (generator == null || randomState == null) return null;
        if (biomes == null) biomes = generator.getBiomeSource().createCachingResolver(randomState);
        return biomes.getNoiseBiome(quartX, quartY, quartZ);
    }
}
