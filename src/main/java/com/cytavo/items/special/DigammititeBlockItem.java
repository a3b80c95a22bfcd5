/*
 * Names a digammitite block item by the level stored on the stack.
 */
package com.cytavo.items.special;

import com.cytavo.blocks.generic.CursedDigammitite;
import com.cytavo.blocks.generic.DigammititeBlock;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public final class DigammititeBlockItem extends BlockItem {
    public DigammititeBlockItem(DigammititeBlock block,Properties properties) {
        super(block,properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        int level = CursedDigammitite.level(stack);
        // Level 0 uses the plain key, and level 2 appends ".2".
        return Component.translatable(getDescriptionId() + (level == 0 ? "" : "." + level));
    }
}
