// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.BalefireColumnProcessor, written from the addon's callers.
package com.hbm.explosion.spiral;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Balefire: clears the column down into a bowl that is deepest at the centre and sets its floor on fire. */
public final class BalefireColumnProcessor implements ExplosionColumnProcessor {
    public static final BalefireColumnProcessor INSTANCE = new BalefireColumnProcessor();

    private BalefireColumnProcessor() {
    }

    @Override
    public void column(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
        int radius = sweep.getRadius();
        double distance = Math.sqrt(originX * originX + originZ * originZ);
        if (distance >= radius) return;
        int depth = (int) ((radius - distance) / 2);
        int x = sweep.getOriginX() + originX;
        int z = sweep.getOriginZ() + originZ;
        int floor = Math.max(level.getMinY(), sweep.getOriginY() - depth);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.min(level.getMaxY(), sweep.getOriginY() + radius); y > floor; y--) {
            pos.set(x, y, z);
            if (!level.getBlockState(pos).isAir()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        pos.set(x, floor + 1, z);
        if (level.getBlockState(pos.below()).isSolidRender()) level.setBlock(pos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
    }
}
