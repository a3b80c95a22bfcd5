// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.grenade.GrenadeFillingItem, written from the addon's callers.
package com.hbm.items.weapon.grenade;

import net.minecraft.world.item.Item;

/** The item of one grenade filling. */
public class GrenadeFillingItem extends Item {
    private final GrenadeFillings.Filling filling;

    public GrenadeFillingItem(Item.Properties properties, GrenadeFillings.Filling filling) {
        super(properties);
        this.filling = filling;
    }

    public GrenadeFillings.Filling filling() {
        return filling;
    }

    /** The host's own fillings. */
    public enum EnumGrenadeFilling implements GrenadeFillings.Filling {
        HE,
        INCENDIARY,
        SCHRAB
    }
}
