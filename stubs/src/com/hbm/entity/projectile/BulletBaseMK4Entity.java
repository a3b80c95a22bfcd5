// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.BulletBaseMK4Entity, written from the addon's callers.
package com.hbm.entity.projectile;

public class BulletBaseMK4Entity {
}
