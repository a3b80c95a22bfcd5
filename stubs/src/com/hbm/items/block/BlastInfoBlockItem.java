// Stand-in for the host mod (com.hbm): com.hbm.items.block.BlastInfoBlockItem, written from the addon's callers.
package com.hbm.items.block;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** A block item that tells its block's blast resistance. */
public class BlastInfoBlockItem extends BlockItem {
    public BlastInfoBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        adder.accept(Component.translatable("trait.blastres", getBlock().getExplosionResistance()).withStyle(ChatFormatting.GOLD));
    }
}
