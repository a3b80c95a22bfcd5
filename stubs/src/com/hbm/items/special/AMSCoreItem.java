// Stand-in for the host mod (com.hbm): com.hbm.items.special.AMSCoreItem, written from the addon's callers.
package com.hbm.items.special;

import com.cytavo.items.machine.DfcCoreItem;

import net.minecraft.world.item.Item;

/** A core for the antimatter reactor (its properties come from the addon's mixin). */
public class AMSCoreItem extends CustomLoreItem implements DfcCoreItem {
    public AMSCoreItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Throws here, as do the other dfc$ members; in the game the addon's mixin supplies them.
     */
    @Override
    public void dfc$properties(int power, float heat, float fuel) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public int dfc$power() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$heatModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$fuelModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }
}
