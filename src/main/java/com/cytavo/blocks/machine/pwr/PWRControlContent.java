/*
 * Lists the LWR control after the LWR port, then the reactor control after the LWR control, in the
 * machines creative tab. Each call is anchored on the entry the previous call placed.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.world.item.ItemStack;

public final class PWRControlContent {
    private PWRControlContent() {
    }

    public static void register() {
        CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, CursedBlocks.LWR_PORT.id(), () -> new ItemStack(CursedBlocks.LWR_CONTROL.get()));
        CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, CursedBlocks.LWR_CONTROL.id(), () -> new ItemStack(CursedBlocks.REACTOR_CONTROL.get()));
    }
}
