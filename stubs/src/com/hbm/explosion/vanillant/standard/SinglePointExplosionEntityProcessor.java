// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.standard.SinglePointExplosionEntityProcessor, written from the addon's callers.
package com.hbm.explosion.vanillant.standard;

/** Entity damage measured from the explosion's single centre point (the standard processing). */
public class SinglePointExplosionEntityProcessor extends ExplosionEntityProcessor {
}
