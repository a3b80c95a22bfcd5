// Stand-in for the host mod (com.hbm): com.hbm.world.feature.Meteorite, written from the addon's callers.
package com.hbm.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A fallen meteorite: a rough ball of cobblestone around a molten core. */
public class Meteorite {
    /**
     * Places the meteorite at the origin. safe: no molten core; bar: a ring of mossy cobblestone around it;
     * connect: fills the gap down to the ground below.
     */
    public void generate(WorldGenLevel level, RandomSource random, BlockPos origin, boolean safe, boolean bar, boolean connect) {
        int radius = 2 + random.nextInt(2);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius))) {
            double distance = Math.sqrt(pos.distSqr(origin));
            if (distance > radius + random.nextDouble() * 0.5) continue;
            boolean core = !safe && distance < 1.0;
            level.setBlock(pos, (core ? Blocks.LAVA : Blocks.COBBLESTONE).defaultBlockState(), Block.UPDATE_ALL);
        }
        if (bar) {
            for (int dx = -radius - 1; dx <= radius + 1; dx++)
                for (int dz = -radius - 1; dz <= radius + 1; dz++)
                    if (Math.abs(dx) == radius + 1 || Math.abs(dz) == radius + 1)
                        level.setBlock(origin.offset(dx, 0, dz), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (connect) {
            BlockPos.MutableBlockPos pos = origin.below(radius + 1).mutable();
            while (pos.getY() > level.getMinY() && level.getBlockState(pos).canBeReplaced()) {
                level.setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);
                pos.setY(pos.getY() - 1);
            }
        }
    }
}
