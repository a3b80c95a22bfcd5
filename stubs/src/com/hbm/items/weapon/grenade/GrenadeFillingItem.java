// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.grenade.GrenadeFillingItem, written from the addon's callers.
package com.hbm.items.weapon.grenade;

public class GrenadeFillingItem {
    public static class EnumGrenadeFilling {
    }
}
