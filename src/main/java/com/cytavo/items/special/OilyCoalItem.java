/*
 * Names an oily coal block item by its burning state, so a burning stack gets a separate
 * translation key.
 */
package com.cytavo.items.special;

import com.cytavo.blocks.generic.OilyCoalBlock;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;

public final class OilyCoalItem extends BlockItem {
    public OilyCoalItem(Block block,Properties properties) {
        super(block,properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Boolean.TRUE.equals treats a missing or false property as not burning, and those stacks
        // keep the default name.
        return Boolean.TRUE.equals(stack.getOrDefault(DataComponents.BLOCK_STATE,BlockItemStateProperties.EMPTY).get(OilyCoalBlock.BURNING))
                ? Component.translatable(getBlock().getDescriptionId() + ".burning")
                : super.getName(stack);
    }
}
