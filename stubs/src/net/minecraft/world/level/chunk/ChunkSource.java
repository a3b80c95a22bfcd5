// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkSource, written from the addon's callers.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Holds a level's chunks; a chunk is made (all air) the first time it is asked for with create. */
public class ChunkSource {
    protected final Level level;
    /**
     * Chunks are only ever added to this map and never removed, so every chunk stays in memory.
     * Minecraft's server unloads chunks that are no longer in use.
     */
    private final Long2ObjectLinkedOpenHashMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk, made if create is set and it doesn't exist yet; else null when missing. */
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean create) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null && create) {
            chunk = new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            chunkLoaded(chunk);
        }
        return chunk;
    }

    /** The chunk if it exists, never making one. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ, false);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.pack(chunkX, chunkZ));
    }

    /** Every chunk made so far, in the order they were made. */
    public List<LevelChunk> loadedChunks() {
        return new ArrayList<>(chunks.values());
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    /** Called once a new chunk is in; nothing to do here. */
    protected void chunkLoaded(LevelChunk chunk) {
    }

    /** The biome world generation gives a cell; without a generator there is none. */
    public Holder<Biome> generatedBiome(int quartX, int quartY, int quartZ) {
        return null;
    }
}
