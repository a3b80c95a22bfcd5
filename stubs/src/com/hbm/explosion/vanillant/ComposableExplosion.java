// Stand-in for the host mod (com.hbm): com.hbm.explosion.vanillant.ComposableExplosion, written from the addon's callers.
package com.hbm.explosion.vanillant;

public class ComposableExplosion {
}
