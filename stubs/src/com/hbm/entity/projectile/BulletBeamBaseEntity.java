// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BulletBeamBaseEntity, written from the addon's callers.
package com.hbm.entity.projectile;

public class BulletBeamBaseEntity {
}
