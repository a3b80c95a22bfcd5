// Stand-in for the host mod (com.hbm): com.hbm.items.tool.MultiDetonatorItem, written from the addon's callers.
package com.hbm.items.tool;

import net.minecraft.world.item.Item;

/** The multi detonator: linked to several positions (ModDataComponents.DETONATOR_POS_LIST). */
public class MultiDetonatorItem extends Item {
    public MultiDetonatorItem(Item.Properties properties) {
        super(properties);
    }
}
