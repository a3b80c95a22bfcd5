// Stand-in for the host mod (com.hbm): com.hbm.explosion.spiral.SoliniumColumnProcessor, written from the addon's callers.
package com.hbm.explosion.spiral;

import com.hbm.explosion.SoliniumBlockConversion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Solinium: every block of the column within the sphere goes through SoliniumBlockConversion. */
public final class SoliniumColumnProcessor implements ExplosionColumnProcessor {
    public static final SoliniumColumnProcessor INSTANCE = new SoliniumColumnProcessor();

    private SoliniumColumnProcessor() {
    }

    @Override
    public void column(SpiralExplosion sweep, ServerLevel level, int originX, int originZ) {
        int radius = sweep.getRadius();
        int horizontal = originX * originX + originZ * originZ;
        if (horizontal > radius * radius) return;
        int reach = (int) Math.sqrt(radius * radius - horizontal);
        int x = sweep.getOriginX() + originX;
        int z = sweep.getOriginZ() + originZ;
        int bottom = Math.max(level.getMinY(), sweep.getOriginY() - reach);
        int top = Math.min(level.getMaxY(), sweep.getOriginY() + reach);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = bottom; y <= top; y++) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) SoliniumBlockConversion.convert(level, pos.immutable(), state);
        }
    }
}
