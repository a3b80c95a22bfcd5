// Stand-in for the host mod (com.hbm): com.hbm.world.BiomeTarget, written from the addon's callers.
package com.hbm.world;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** The biomes a worldgen injection applies to: those in any of the tags. */
public record BiomeTarget(List<TagKey<Biome>> tags) {
    @SafeVarargs
    public static BiomeTarget tags(TagKey<Biome>... tags) {
        return new BiomeTarget(List.of(tags));
    }
}
