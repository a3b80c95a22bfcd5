/*
 * Builds a fixed tooltip for an item whose variant is set once in the constructor. The survival
 * flag selects either three gray description lines or a single gray fix line, and a red boosters
 * line then closes both variants. The stack, context and flag are never read, so every stack of
 * one instance shows the same lines.
 */
package com.cytavo.items.machine;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class DfcCrucifixItem extends Item {
    private final boolean survival;

    public DfcCrucifixItem(boolean survival, Item.Properties properties) {
        super(properties);
        this.survival = survival;
    }

    @Override public void appendHoverText(
        ItemStack stack,
        Item.TooltipContext context,
        TooltipDisplay display,
        Consumer<Component> tooltip,
        TooltipFlag flag
    ) {
        if (survival) {
            tooltip.accept(Component.translatable("desc.cytavo.dfc.crucifix").withStyle(ChatFormatting.GRAY));
            tooltip.accept(Component.translatable("desc.cytavo.dfc.crucifix.shut_down").withStyle(ChatFormatting.GRAY));
            tooltip.accept(Component.translatable("desc.cytavo.dfc.crucifix.failure").withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.translatable("desc.cytavo.dfc.crucifix.fix").withStyle(ChatFormatting.GRAY));
        }
        // Added after the if/else, so this is the last line in both variants.
        tooltip.accept(Component.translatable("desc.cytavo.dfc.crucifix.boosters").withStyle(ChatFormatting.RED));
    }
}
