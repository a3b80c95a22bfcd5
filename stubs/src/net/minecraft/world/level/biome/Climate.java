// Stand-in for Minecraft: net.minecraft.world.level.biome.Climate, written from the addon's callers.
package net.minecraft.world.level.biome;

import com.cytavo.world.gen.sellacity.SellacityClimateSampler;
import com.cytavo.world.gen.sellacity.SellacityMask;

public class Climate {
    /** A range of one climate parameter, in the fixed-point units of the noise. */
    public record Parameter(long min, long max) {
    }

    /** Where a biome sits in climate space. */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
                                 Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
    }

    /**
     * Samples the climate of a world; one per random state. The Sellacity methods are the addon's
     * duck interface, supplied by its mixin at run time.
     */
    public static class Sampler implements SellacityClimateSampler {
        private final long seed;

        /**
         * Minecraft's Sampler is built from the climate density functions and spawn targets, not
         * from a seed; seed() exists only in this stub.
         */
        public Sampler(long seed) {
            this.seed = seed;
        }

        public long seed() {
            return seed;
        }

        @Override
        public void cytavo$sellacitySeed(long seed) {
            throw new UnsupportedOperationException("supplied by the addon's mixin");
        }

        @Override
        public void cytavo$sellacityInherit(Sampler inherited) {
            throw new UnsupportedOperationException("supplied by the addon's mixin");
        }

        @Override
        public SellacityMask cytavo$sellacityMask() {
            throw new UnsupportedOperationException("supplied by the addon's mixin");
        }
    }
}
