// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.mags.MagazineInfinite, written from the addon's callers.
package com.hbm.items.weapon.sedna.mags;

import com.hbm.items.weapon.sedna.BulletConfig;

/** A magazine that never runs out of its one bullet type. */
public class MagazineInfinite {
    /**
     * This stub drops the bullet argument. The host's magazine keeps it as the bullet type it
     * feeds to the gun.
     */
    public MagazineInfinite(BulletConfig bullet) {
    }
}
