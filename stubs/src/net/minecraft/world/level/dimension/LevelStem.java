// Stand-in for Minecraft: net.minecraft.world.level.dimension.LevelStem, written from the addon's callers.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * A dimension as a world is made with it (data/&lt;ns&gt;/dimension/*.json): here only its
 * generator; the dimension type is not read.
 */
public record LevelStem(ChunkGenerator generator) {
    public static final Codec<LevelStem> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ChunkGenerator.CODEC.fieldOf("generator").forGetter(LevelStem::generator))
            .apply(instance, LevelStem::new));
    public static final ResourceKey<LevelStem> OVERWORLD = ResourceKey.create(Registries.LEVEL_STEM, Identifier.withDefaultNamespace("overworld"));
}
