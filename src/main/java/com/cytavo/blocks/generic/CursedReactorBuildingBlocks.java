/*
 * Places the slop reactor casing block in the creative CONTROL tab, directly after the entry
 * identified as hbm:meltdown_tool.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class CursedReactorBuildingBlocks {
    private CursedReactorBuildingBlocks() {}

    /**
     * The anchor is matched by identifier, so this entry's position depends on that item being
     * present in the tab.
     */
    public static void register() {
        CreativeContents.insertAfter(
                CreativeContents.Tab.CONTROL,
                Identifier.parse("hbm:meltdown_tool"),
                () -> new ItemStack(CursedBlocks.SLOP_REACTOR_CASING.get())
        );
    }
}
