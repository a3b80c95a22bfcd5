// Stand-in for the host mod (com.hbm): com.hbm.interfaces.ToolTypeProvider, written from the addon's callers.
package com.hbm.interfaces;

import net.minecraft.world.item.ItemStack;

/** An item that is a tool of some kind. */
public interface ToolTypeProvider {
    ToolType getType(ItemStack stack);
}
