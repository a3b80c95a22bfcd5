// Stand-in for the host mod (com.hbm): com.hbm.items.tool.ToolingItem, written from the addon's callers.
package com.hbm.items.tool;

import com.hbm.interfaces.ToolType;

import net.minecraft.world.item.Item;

/** A machine tool (screwdriver, hand drill ...). */
public class ToolingItem extends Item {
    private final ToolType type;

    public ToolingItem(Item.Properties properties, ToolType type) {
        super(properties);
        this.type = type;
    }

    public ToolType getToolType() {
        return type;
    }
}
