// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.HELandmineBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor;

import net.minecraft.world.level.Level;

/** The high-explosive mine, a large blast. */
public class HELandmineBlock extends LandmineBlock {
    public HELandmineBlock(Properties properties) {
        super(properties, 2D, 1D);
    }

    protected void explodeVariant(Level level, double x, double y, double z) {
        new ComposableExplosion(level, x, y, z, 6F).entityProcessor(new WeaponExplosionEntityProcessor(15D, 40F)).explode();
    }
}
