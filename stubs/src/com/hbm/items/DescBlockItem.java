// Stand-in for the host mod (com.hbm): com.hbm.items.DescBlockItem, written from the addon's callers.
package com.hbm.items;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** A block item with description lines (the translations of its description id plus ".desc1" ...). */
public class DescBlockItem extends BlockItem {
    private final int lines;
    private final Desc style;

    public DescBlockItem(Block block, Item.Properties properties, int lines) {
        this(block, properties, lines, Desc.HINTED);
    }

    public DescBlockItem(Block block, Item.Properties properties, int lines, Desc style) {
        super(block, properties);
        this.lines = lines;
        this.style = style;
    }

    /** HINTED: the lines show only while shift is held (a hint line otherwise); PLAIN: always. */
    public enum Desc {
        HINTED,
        PLAIN
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        // In this stub every description line is always shown, for HINTED as well as PLAIN, and no
        // hint line is added; the style only picks the colour: yellow for HINTED, gray for PLAIN.
        for (int line = 1; line <= lines; line++)
            adder.accept(Component.translatable(getDescriptionId() + ".desc" + line).withStyle(style == Desc.PLAIN ? ChatFormatting.GRAY : ChatFormatting.YELLOW));
    }
}
