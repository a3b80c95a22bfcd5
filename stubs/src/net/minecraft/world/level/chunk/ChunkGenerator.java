// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkGenerator, written from the addon's callers.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.level.biome.BiomeSource;

/** A level's world generation; here only its biome source is used (new chunks are empty). */
public class ChunkGenerator {
    /**
     * The data form of a dimension's generator; only its "biome_source" is read (through
     * BiomeSource.CODEC, as the game reads it), the generator type and noise settings are not.
     */
    public static final Codec<ChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource))
            .apply(instance, ChunkGenerator::new));

    private final BiomeSource biomeSource;

    /**
     * This class is concrete here and is built straight from a biome source. In Minecraft,
     * ChunkGenerator is abstract, with one subclass per generator type.
     */
    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }
}
