// Stand-in for the host mod (com.hbm): com.hbm.explosion.CompositeExplosion, written from the addon's callers.
package com.hbm.explosion;

import com.hbm.explosion.vanillant.ComposableExplosion;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A conventional blast of the given strength, with smoke dressing. */
public final class CompositeExplosion {
    private CompositeExplosion() {
    }

    /** A blast with smoke of the given size (0: none). */
    public static void detonate(Level level, double x, double y, double z, float strength, int dressing) {
        detonate(level, null, x, y, z, strength, false, dressing);
    }

    /**
     * The same, caused by the detonator (who the blast is attributed to; the stand-in keeps no record);
     * with fire, a third of the cleared cells above solid ground catch fire.
     */
    public static void detonate(Level level, Entity detonator, double x, double y, double z, float strength, boolean fire, int dressing) {
        if (level.isClientSide() || strength <= 0) return;
        ComposableExplosion explosion = new ComposableExplosion(level, x, y, z, strength);
        explosion.explode();
        if (fire) {
            for (BlockPos pos : explosion.getBlockSnapshot())
                if (level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolidRender()
                        && level.getRandom().nextInt(3) == 0)
                    level.setBlock(pos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (dressing > 0) BlastSmoke.cloud(level, x, y, z, dressing);
    }
}
