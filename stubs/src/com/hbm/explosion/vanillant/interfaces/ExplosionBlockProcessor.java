// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.interfaces.ExplosionBlockProcessor, written from the addon's callers.
package com.hbm.explosion.vanillant.interfaces;

public interface ExplosionBlockProcessor {
}
