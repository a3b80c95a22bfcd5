// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BurningFOEQEntity, written from the addon's callers.
package com.hbm.entity.projectile;

public class BurningFOEQEntity {
}
