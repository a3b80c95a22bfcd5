/*
 * Walks a fixed list of block handles and moves the insertion anchor forward after each one, so
 * the tab order follows the list order.
 */
package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Creative-menu registration for the dense building blocks,
 * chained one after another behind the meltdown tool.
 */
public final class CursedDenseBuildingBlocks {
    private CursedDenseBuildingBlocks() {}

    public static void register() {
        Identifier anchor = Identifier.parse("hbm:meltdown_tool");
        for (Reg.Handle<CursedDigammaBuildingBlock> block : List.of(
                CursedBlocks.BLOCK_WELDED_OSMIRIDIUM,
                CursedBlocks.BLOCK_XANAXIUM
        )) {
            CreativeContents.insertAfter(
                    CreativeContents.Tab.CONTROL,
                    anchor,
                    () -> new ItemStack((ItemLike) block.get())
            );
            // Without this step, both blocks would target the meltdown tool. With it, xanaxium is
            // placed after welded osmiridium.
            anchor = block.id();
        }
    }
}
