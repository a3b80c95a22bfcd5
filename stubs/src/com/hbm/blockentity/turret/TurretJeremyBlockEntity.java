// Stand-in for the host mod (com.hbm): com.hbm.blockentity.turret.TurretJeremyBlockEntity, written from the addon's callers.
package com.hbm.blockentity.turret;

public class TurretJeremyBlockEntity {
}
