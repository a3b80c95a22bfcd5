/*
 * An item bound to a single ElevatorController.Chip, fixed at construction and returned by chip().
 * Its tooltip is the translation of its description id plus ".desc", split into lines by
 * TooltipStyle.lines. The stack, context and flag do not affect the lines, so every stack of one
 * item shows the same text.
 */
package com.cytavo.items.machine;

import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.elevator.ElevatorController;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/// Item carrying one elevator chip type.
public final class ElevatorChipItem extends Item {
    private final ElevatorController.Chip chip;

    public ElevatorChipItem(ElevatorController.Chip chip, Item.Properties properties) {
        super(properties);
        this.chip = chip;
    }

    /**
     * Returns the constructor's chip, so the value is the same for every stack of this item.
     */
    public ElevatorController.Chip chip() { return chip; }

    @Override public void appendHoverText(
        ItemStack stack,
        Item.TooltipContext context,
        TooltipDisplay display,
        Consumer<Component> tooltip,
        TooltipFlag flag
    ) {
        // Each line is forwarded in the order TooltipStyle.lines returns them.
        for (Component line : TooltipStyle.lines(Component.translatable(getDescriptionId() + ".desc")))
            tooltip.accept(line);
    }
}
