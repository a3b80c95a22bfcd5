/*
 * A lens item that implements DfcLens by returning its six constructor values unchanged. Tooltip
 * text and the durability bar are delegated to DfcLensTooltip. That class reads the wear from the
 * stack and the limit and modifiers back through DfcLens, so the bar and the tooltip text are
 * derived from the same numbers.
 */
package com.cytavo.items.machine;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class DfcFocusLensItem extends Item implements DfcLens {
    /**
     * DfcLensTooltip divides by this value for both the remaining percentage and the bar width, so
     * it is expected to be positive.
     */
    private final long maximum;
    private final float field;
    private final float drain;
    private final float energy;
    /**
     * Returned as-is by dfc$outerColor, and inner by dfc$innerColor; nothing in this class
     * interprets them.
     */
    private final int outer;
    private final int inner;

    public DfcFocusLensItem(
        long maximum,
        float field,
        float drain,
        float energy,
        int outer,
        int inner,
        Item.Properties properties
    ) {
        super(properties);
        this.maximum = maximum;
        this.field = field;
        this.drain = drain;
        this.energy = energy;
        this.outer = outer;
        this.inner = inner;
    }

    @Override public long dfc$maximumWear() { return maximum; }
    @Override public float dfc$fieldModifier() { return field; }
    @Override public float dfc$drainModifier() { return drain; }
    @Override public float dfc$energyModifier() { return energy; }
    @Override public int dfc$outerColor() { return outer; }
    @Override public int dfc$innerColor() { return inner; }

    @Override public void appendHoverText(
        ItemStack stack,
        Item.TooltipContext context,
        TooltipDisplay display,
        Consumer<Component> tooltip,
        TooltipFlag flag
    ) {
        DfcLensTooltip.append(stack, tooltip);
    }

    @Override public boolean isBarVisible(ItemStack stack) {
        // An unworn stack has wear 0, so it shows no bar; any recorded wear makes the bar appear.
        return DfcLensTooltip.wear(stack) != 0;
    }

    @Override public int getBarWidth(ItemStack stack) {
        // The bar is 13 units wide at zero wear and shrinks as wear approaches the maximum.
        return DfcLensTooltip.width(stack);
    }

    @Override public int getBarColor(ItemStack stack) {
        return DfcLensTooltip.color(stack);
    }
}
