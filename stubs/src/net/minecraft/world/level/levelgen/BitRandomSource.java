// Stand-in for Minecraft: net.minecraft.world.level.levelgen.BitRandomSource, written from the addon's callers.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** A random source built on drawing a number of random bits at a time. */
public interface BitRandomSource extends RandomSource {
    /** The next {@code bits} random bits, as the low bits of an int. */
    int next(int bits);

    default int nextInt() {
        return next(32);
    }

    default int nextInt(int bound) {
        if (bound <= 0)
            throw new IllegalArgumentException("Bound must be positive");
        if ((bound & -bound) == bound)
            return (int) ((long) bound * (long) next(31) >> 31);
        int bits;
        int value;
        do {
            bits = next(31);
            value = bits % bound;
        } while (bits - value + (bound - 1) < 0);
        return value;
    }

    default long nextLong() {
        return ((long) next(32) << 32) + next(32);
    }

    default boolean nextBoolean() {
        return next(1) != 0;
    }

    default float nextFloat() {
        return next(24) * 5.9604645E-8F;
    }

    default double nextDouble() {
        return (((long) next(26) << 27) + next(27)) * 1.1102230246251565E-16;
    }
}
