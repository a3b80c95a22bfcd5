// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor, written from the addon's callers.
package com.hbm.explosion.vanillant.standard;

public class WeaponExplosionEntityProcessor {
}
