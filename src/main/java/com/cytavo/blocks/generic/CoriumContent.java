package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Creative-menu registration for the corium ore and baleonite
 * in the Blocks tab.
 */
public final class CoriumContent {
    private CoriumContent() {}

    public static void register() {
        // Listed just before the zetalite corium ore.
        CursedCreativeContents.insertBefore(
                CreativeContents.Tab.BLOCKS,
                Identifier.parse("cytavo:ore_corium_zetalite"),
                () -> new ItemStack((ItemLike) CursedBlocks.ORE_CORIUM_CHERNOBYLITE.get())
        );
        // One variant per heat level, and listed immediately before digammitite.
        for (int heat = 0; heat < 6; heat++) {
            // A copy of the loop counter, because the lambda can only capture an effectively final
            // variable. The 0 to 5 range must match BaleoniteBlock.LEVEL.
            int value = heat;
            // All six levels share one anchor, so their final order depends on how insertBefore
            // places repeated entries.
            CursedCreativeContents.insertBefore(
                    CreativeContents.Tab.BLOCKS,
                    Identifier.parse("cytavo:digammitite"),
                    () -> ((BaleoniteBlock) CursedBlocks.BALEONITE.get()).stack(value)
                    );
        }
    }
}
