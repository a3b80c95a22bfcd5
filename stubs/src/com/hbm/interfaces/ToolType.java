// Stand-in for the host mod (com.hbm): com.hbm.interfaces.ToolType, written from the addon's callers.
package com.hbm.interfaces;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The host's tool kinds (items that are tools say which through {@link ToolTypeProvider}). */
public enum ToolType {
    SCREWDRIVER,
    HAND_DRILL,
    TORCH;

    /** The tool kind of the stack's item, or null when it is no tool. */
    public static @Nullable ToolType getType(ItemStack stack) {
        return stack.getItem() instanceof ToolTypeProvider provider ? provider.getType(stack) : null;
    }
}
