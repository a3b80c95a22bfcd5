/*
 * Adds one bobblehead variant to the bobblehead type list, placed after ABEL, and lists its item
 * after the ABEL bobblehead in the blocks creative tab.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.blocks.generic.BobbleBlock;
import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class PWRBobbleContent {
    private PWRBobbleContent() {
    }

    /**
     * A single-constant enum that supplies the data BobbleBlock needs for the variant: its id,
     * names, text, whether skin layers are drawn, and the item stack it drops.
     */
    public enum Kind implements BobbleBlock.Bobble {
        CYTAVO;

        @Override public String id() { return "cytavo:cytavo"; }
        @Override public String fullName() { return "ノヴァ (Nova)"; }
        @Override public String label() { return "Nova"; }
        @Override public String contribution() { return "Custom Control Panel shenanigans$and porting (such as RoR panels) since 2026"; }
        @Override public String inscription() { return "Control panel #1 sniffer$Also 1.12.2 sniffer$$This was the best I could model"; }
        @Override public boolean skinLayers() { return false; }
        @Override public ItemStack stack() { return new ItemStack(CursedItems.BOBBLEHEAD_CYTAVO.get()); }
    }

    public static void register() {
        // The type list and the creative tab are each ordered on their own terms. Both calls
        // anchor on ABEL so that the variant sits beside it in both places.
        BobbleBlock.TYPES.addAfter(BobbleBlock.BobbleType.ABEL, Kind.CYTAVO);
        CreativeContents.insertAfter(CreativeContents.Tab.BLOCKS, Identifier.parse("hbm:bobblehead_abel"), () -> new ItemStack(CursedItems.BOBBLEHEAD_CYTAVO.get()));
    }
}
