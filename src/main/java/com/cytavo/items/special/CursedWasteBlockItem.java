/*
 * Shows a waste block item under a name chosen by its contamination grade. New stacks start at
 * grade 0, and the grade is read back from the block state component.
 */
package com.cytavo.items.special;

import com.cytavo.blocks.generic.CursedWasteBlock;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;

public final class CursedWasteBlockItem extends BlockItem {
    public CursedWasteBlockItem(Block block,Properties properties) {
        // Seeds every stack with contamination 0, so a fresh item names itself as grade 0.
        super(block,properties.component(DataComponents.BLOCK_STATE,BlockItemStateProperties.EMPTY.with(CursedWasteBlock.CONTAMINATION,0)));
    }

    @Override
    public Component getName(ItemStack stack) {
        // A missing property falls back to "0", and a non-numeric value makes parseInt throw
        // NumberFormatException.
        String text = stack.getOrDefault(DataComponents.BLOCK_STATE,BlockItemStateProperties.EMPTY).properties().getOrDefault("contamination","0");
        int grade = Integer.parseInt(text);
        if (grade < 0 || grade > 6)
            throw new IllegalArgumentException("Waste item contamination outside0..6: " + grade);
        // Grade 3 gives the block's description id plus ".3".
        return Component.translatable(this.getBlock().getDescriptionId() + "." + grade);
    }
}
