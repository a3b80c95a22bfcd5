/*
 * Lists the LWR port in the machines creative tab directly after the LWR exchanger entry.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.world.item.ItemStack;

public final class PWRContent {
    private PWRContent() {
    }

    public static void register() {
        CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, CursedBlocks.LWR_EXCHANGER.id(), () -> new ItemStack(CursedBlocks.LWR_PORT.get()));
    }
}
