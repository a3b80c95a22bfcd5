// Stand-in for Minecraft: net.minecraft.world.level.levelgen.RandomState, written from the addon's callers.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** The world-seeded randomness of world generation. */
public final class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }

    /** A new climate sampler for this world's seed. */
    public Climate.Sampler createClimateSampler() {
        return new Climate.Sampler(seed);
    }
}
