// Stand-in for the host mod (com.hbm): com.hbm.config.FalloutConfigJSON, written from the addon's callers.
package com.hbm.config;

import com.hbm.blocks.ModBlocks;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The fallout table: what fallout rain turns blocks into, by distance from the centre. */
public final class FalloutConfigJSON {
    private FalloutConfigJSON() {
    }

    /** The host's default table (no config file is read by the stand-in). */
    public static List<FalloutEntry> entries(RegistryAccess registries) {
        return List.of(
                simple(Blocks.GRASS_BLOCK, ModBlocks.WASTE_EARTH.get().defaultBlockState()),
                simple(Blocks.MYCELIUM, ModBlocks.WASTE_MYCELIUM.get().defaultBlockState()),
                simple(Blocks.SAND, ModBlocks.WASTE_TRINITITE.get().defaultBlockState()),
                simple(Blocks.RED_SAND, ModBlocks.WASTE_TRINITITE_RED.get().defaultBlockState()));
    }

    private static FalloutEntry simple(Block block, BlockState result) {
        return new FalloutEntry(Optional.of(HolderSet.direct(block.builtInRegistryHolder())), Optional.empty(), true, true,
                List.of(new WeightedState(result, 1)), List.of(), 1, 0, 100, 0.9, List.of());
    }

    /** A result state and its weight among the others. */
    public record WeightedState(BlockState state, int weight) {
    }

    /**
     * One rule: blocks in {@code blocks} (and not in {@code excluded}) between minDist and maxDist (in percent
     * of the rain's scale) turn into a primary state with primaryChance, else a secondary one; past
     * falloffStart of maxDist the chance fades out. solid: only solid blocks; restrictDepth: a hit counts
     * towards the column's depth limit; dimensions: where the rule applies (empty: everywhere).
     */
    public record FalloutEntry(Optional<HolderSet<Block>> blocks, Optional<HolderSet<Block>> excluded, boolean solid,
                               boolean restrictDepth, List<WeightedState> primary, List<WeightedState> secondary,
                               double primaryChance, double minDist, double maxDist, double falloffStart,
                               List<ResourceKey<Level>> dimensions) {
        /** The state the block becomes at this distance, or null when the rule does not apply. */
        public BlockState eval(ServerLevel level, BlockPos pos, BlockState state, double dist, RandomSource random) {
            if (dist < minDist || dist > maxDist) return null;
            if (!dimensions.isEmpty() && !dimensions.contains(level.dimension())) return null;
            if (solid && !state.isSolidRender()) return null;
            if (blocks.isPresent() && !state.is(blocks.get())) return null;
            if (excluded.isPresent() && state.is(excluded.get())) return null;
            double fade = maxDist * falloffStart;
            if (dist > fade && random.nextDouble() > (maxDist - dist) / (maxDist - fade)) return null;
            List<WeightedState> pool = secondary.isEmpty() || random.nextDouble() < primaryChance ? primary : secondary;
            return pick(pool, random);
        }

        private static BlockState pick(List<WeightedState> pool, RandomSource random) {
            int total = 0;
            for (WeightedState state : pool) total += state.weight();
            if (total <= 0) return null;
            int roll = random.nextInt(total);
            for (WeightedState state : pool) {
                roll -= state.weight();
                if (roll < 0) return state.state();
            }
            return null;
        }
    }
}
