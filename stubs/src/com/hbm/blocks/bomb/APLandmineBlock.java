// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.APLandmineBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor;

import net.minecraft.world.level.Level;

/** The anti-personnel mine, a small blast that hurts within 10 blocks. */
public class APLandmineBlock extends LandmineBlock {
    public APLandmineBlock(Properties properties) {
        super(properties, 1.5D, 1D);
    }

    protected void explodeVariant(Level level, double x, double y, double z) {
        new ComposableExplosion(level, x, y, z, 3F).entityProcessor(new WeaponExplosionEntityProcessor(10D, 20F)).explode();
    }
}
