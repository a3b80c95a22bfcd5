package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class DfcCrucifixes {
    public static void register() {
        // Places the tool after the hbm:ams_lens entry in the CONTROL tab.
        CreativeContents.insertAfter(
            CreativeContents.Tab.CONTROL,
            Identifier.parse("hbm:ams_lens"),
            () -> new ItemStack(CursedItems.FIX_TOOL.get())
        );
        // Anchors on cytavo:fix_tool. If that is the id of the stack added just above, this call
        // has to stay after it.
        CreativeContents.insertAfter(
            CreativeContents.Tab.CONTROL,
            Identifier.parse("cytavo:fix_tool"),
            () -> new ItemStack(CursedItems.FIX_SURVIVAL.get())
        );
    }

    private DfcCrucifixes() {
    }
}
