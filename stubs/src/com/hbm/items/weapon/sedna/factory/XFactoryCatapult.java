// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.factory.XFactoryCatapult, written from the addon's callers.
package com.hbm.items.weapon.sedna.factory;

import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.items.weapon.sedna.BulletConfig;

/** The catapult (Fatman) shells. */
public final class XFactoryCatapult {
    /** The high-yield mini nuke: a 35-block MK5 blast where it hits. */
    public static final BulletConfig nuke_high = new BulletConfig().setLife(300).setOnImpact((bullet, hit) -> {
        bullet.level().addFreshEntity(NukeExplosionMK5Entity.statFac(bullet.level(), 35, bullet.getX(), bullet.getY(), bullet.getZ()));
        NukeTorexEntity.statFac(bullet.level(), bullet.getX(), bullet.getY(), bullet.getZ(), 35F);
    });

    private XFactoryCatapult() {
    }
}
