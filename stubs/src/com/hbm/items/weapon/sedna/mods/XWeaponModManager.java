// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.sedna.mods.XWeaponModManager, written from the addon's callers.
package com.hbm.items.weapon.sedna.mods;

public class XWeaponModManager {
}
