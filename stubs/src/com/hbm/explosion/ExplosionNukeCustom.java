// Stand-in for the host mod (com.hbm): com.hbm.explosion.ExplosionNukeCustom, written from the addon's callers.
package com.hbm.explosion;

public class ExplosionNukeCustom {
}
