/*
 * Places one stack of CursedItems.SAT_HEAD_LASER in the PARTS creative tab, anchored after
 * hbm:crystal_diamond, when register is called.
 */
package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class DfcHardwareItems {
    public static void register() {
        CreativeContents.insertAfter(
            CreativeContents.Tab.PARTS,
            Identifier.parse("hbm:crystal_diamond"),
            () -> new ItemStack(CursedItems.SAT_HEAD_LASER.get())
        );
    }

    private DfcHardwareItems() {
    }
}
