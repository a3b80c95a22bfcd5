// Stand-in for the host mod (com.hbm): com.hbm.entity.grenade.GrenadeUniversalEntity, written from the addon's callers.
package com.hbm.entity.grenade;

public class GrenadeUniversalEntity {
}
