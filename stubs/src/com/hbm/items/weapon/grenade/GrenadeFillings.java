// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.grenade.GrenadeFillings, written from the addon's callers.
package com.hbm.items.weapon.grenade;

public class GrenadeFillings {
}
