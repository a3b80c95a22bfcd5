// Stand-in for Minecraft: net.minecraft.world.level.LevelReader, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;

/** Read access to a level's blocks, chunks and biomes. */
public interface LevelReader extends SignalGetter {
    boolean isClientSide();

    /** Whether the chunk column exists (was generated or loaded). */
    boolean hasChunk(int chunkX, int chunkZ);

    Holder<Biome> getBiome(BlockPos pos);

    RegistryAccess registryAccess();

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether every chunk in the block-coordinate rectangle exists. */
    default boolean hasChunksAt(int minX, int minZ, int maxX, int maxZ) {
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int z = minZ >> 4; z <= maxZ >> 4; z++) {
                if (!hasChunk(x, z)) return false;
            }
        }
        return true;
    }
}
