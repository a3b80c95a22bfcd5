// Stand-in for Minecraft: net.minecraft.util.RandomSource, written from the addon's callers.
package net.minecraft.util;

import java.util.Random;

/** Random numbers from a seed (java.util.Random underneath). */
public interface RandomSource {
    /**
     * Declares only these draws, unlike Minecraft's RandomSource, which also has forking, ranged
     * and triangle draws.
     */
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new Default(seed);
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** The plain source: java.util.Random. */
    final class Default implements RandomSource {
        private final Random random;

        Default(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
