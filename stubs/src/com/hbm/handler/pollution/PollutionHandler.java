// Stand-in for the host mod (com.hbm): com.hbm.handler.pollution.PollutionHandler, written from the addon's callers.
package com.hbm.handler.pollution;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Pollution per 64×64-block region of each level, by kind. */
public final class PollutionHandler {
    private static final Map<ResourceKey<Level>, Map<Long, EnumMap<PollutionType, Float>>> REGIONS = new HashMap<>();

    private PollutionHandler() {
    }

    private static long region(BlockPos pos) {
        return ((long) (pos.getX() >> 6) << 32) | ((pos.getZ() >> 6) & 0xFFFFFFFFL);
    }

    public static void add(Level level, BlockPos pos, PollutionType type, float amount) {
        REGIONS.computeIfAbsent(level.dimension(), unused -> new HashMap<>())
                .computeIfAbsent(region(pos), unused -> new EnumMap<>(PollutionType.class))
                .merge(type, amount, Float::sum);
    }

    /** The pollution of the kind in the region of pos. */
    public static float get(Level level, BlockPos pos, PollutionType type) {
        Map<Long, EnumMap<PollutionType, Float>> regions = REGIONS.get(level.dimension());
        EnumMap<PollutionType, Float> region = regions == null ? null : regions.get(region(pos));
        return region == null ? 0F : region.getOrDefault(type, 0F);
    }
}
