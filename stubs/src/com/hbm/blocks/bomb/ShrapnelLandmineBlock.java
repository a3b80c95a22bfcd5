// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.ShrapnelLandmineBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor;

import net.minecraft.world.level.Level;

/** The shrapnel mine, a wide blast of fragments. */
public class ShrapnelLandmineBlock extends LandmineBlock {
    public ShrapnelLandmineBlock(Properties properties) {
        super(properties, 1.5D, 1D);
    }

    protected void explodeVariant(Level level, double x, double y, double z) {
        new ComposableExplosion(level, x, y, z, 4F).entityProcessor(new WeaponExplosionEntityProcessor(20D, 25F)).explode();
    }
}
