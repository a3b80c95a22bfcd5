// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.NavalLandmineBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor;

import net.minecraft.world.level.Level;

/** The naval mine, a large blast under water. */
public class NavalLandmineBlock extends LandmineBlock {
    public NavalLandmineBlock(Properties properties) {
        super(properties, 3D, 3D);
    }

    protected void explodeVariant(Level level, double x, double y, double z) {
        new ComposableExplosion(level, x, y, z, 8F).entityProcessor(new WeaponExplosionEntityProcessor(20D, 50F)).explode();
    }
}
