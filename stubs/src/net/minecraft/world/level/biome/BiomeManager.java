// Stand-in for Minecraft: net.minecraft.world.level.biome.BiomeManager, written from the addon's callers.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** Looks up biomes by block position through a quart-resolution source (no fuzzy zoom here). */
public class BiomeManager {
    private final BiomeResolver source;

    public BiomeManager(BiomeResolver source) {
        this.source = source;
    }

    public BiomeManager withDifferentSource(BiomeResolver source) {
        return new BiomeManager(source);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return source.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }
}
