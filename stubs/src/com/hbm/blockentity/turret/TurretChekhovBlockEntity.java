// Stand-in for the host mod (com.hbm): com.hbm.blockentity.turret.TurretChekhovBlockEntity, written from the addon's callers.
package com.hbm.blockentity.turret;

public class TurretChekhovBlockEntity {
}
