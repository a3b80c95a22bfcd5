// Stand-in for Minecraft: net.minecraft.world.level.levelgen.feature.Feature, written from the addon's callers.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** Something placed into the world while a chunk is decorated. */
public interface Feature {
    MapCodec<? extends Feature> codec();

    /** Places the feature at the origin; whether anything was placed. */
    boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);
}
