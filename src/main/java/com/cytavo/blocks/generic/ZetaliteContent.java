/*
 * Places the zetalite content in the creative tabs. The three NC279 material items go into the
 * parts tab, the corium zetalite ore goes at the end of the blocks tab, and the NC279 RTG pellet
 * goes into the control tab.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.hbm.items.special.MaterialShapeItem;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ZetaliteContent {
    private ZetaliteContent() {}

    public static void register() {
        // Each of the three items is inserted before cytavo:ingot_taintium in the parts tab.
        for (Reg.Handle<MaterialShapeItem> handle : List.of(
                CursedItems.INGOT_NC279,
                CursedItems.POWDER_NC279,
                CursedItems.BILLET_NC279))
            CursedCreativeContents.insertBefore(CreativeContents.Tab.PARTS,
                    Identifier.parse("cytavo:ingot_taintium"),
                    () -> new ItemStack(handle.get()));
        // The ore is appended after the blocks tab's existing entries rather than anchored to a
        // named item.
        CursedCreativeContents.append(CreativeContents.Tab.BLOCKS,
                () -> new ItemStack(CursedBlocks.ORE_CORIUM_ZETALITE.get()));
        // The pellet is placed directly after the fissium RTG pellet in the control tab.
        CreativeContents.insertAfter(CreativeContents.Tab.CONTROL, Identifier.parse("cytavo:pellet_rtg_fissium"),
                () -> new ItemStack(CursedItems.PELLET_RTG_NC279.get()));
    }
}
