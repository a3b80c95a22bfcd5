/*
 * Computes lens wear, tooltip lines and durability-bar values from an ItemStack. hbm LensItem
 * stacks keep their wear in the vanilla damage value; all other stacks keep it in the LENS_WEAR
 * data component. The limit and modifiers come from casting the item to DfcLens, so append, width
 * and color need a DfcLens item.
 */
package com.cytavo.items.machine;

import com.hbm.items.machine.LensItem;
import com.cytavo.items.CursedDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class DfcLensTooltip {
    private DfcLensTooltip() {
    }

    public static long wear(ItemStack stack) {
        if (stack.getItem() instanceof LensItem) return stack.getDamageValue();
        return stack.getOrDefault(CursedDataComponents.LENS_WEAR.get(), 0L);
    }

    public static void wear(ItemStack stack, long wear) {
        if (wear < 0) throw new IllegalArgumentException("Negative DFC lens wear");
        if (stack.getItem() instanceof LensItem) {
            // Damage is an int, so a wear value above Integer.MAX_VALUE throws ArithmeticException
            // here instead of being truncated.
            stack.setDamageValue(Math.toIntExact(wear));
            return;
        }
        // Removing the component instead of storing 0 keeps unworn stacks bare; the read path
        // defaults back to 0 either way.
        if (wear == 0) stack.remove(CursedDataComponents.LENS_WEAR.get());
        else stack.set(CursedDataComponents.LENS_WEAR.get(), wear);
    }

    public static void append(ItemStack stack, Consumer<Component> tooltip) {
        DfcLens lens = (DfcLens) stack.getItem();
        long maximum = lens.dfc$maximumWear();
        long remaining = maximum - wear(stack);
        // Truncates to six decimal places. For example, maximum 3 and wear 1 give remaining 2,
        // then 2 × 1e8 / 3 = 66666666.67, which truncates to 66666666, and dividing by 1e6 gives
        // 66.666666.
        double percent = ((int) (remaining * 100_000_000d / maximum)) / 1_000_000d;
        tooltip.accept(Component.translatable("desc.cytavo.dfc.lens.ticks")
            .append(Component.literal(" " + remaining + " / " + maximum))
            .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.accept(Component.translatable("desc.cytavo.dfc.lens.remaining_percent")
            .append(Component.literal(" "))
            .append(Component.translatable("unit.percent", percent))
            .withStyle(ChatFormatting.DARK_AQUA));
        modifier(
            tooltip,
            "desc.cytavo.dfc.lens.field",
            lens.dfc$fieldModifier(),
            lens.dfc$fieldModifier() >= 1 ? ChatFormatting.GREEN : ChatFormatting.RED,
            lens.dfc$fieldModifier() >= 1
        );
        // Drain is colored the opposite way to field, because a value at or above 1 counts as bad
        // here.
        modifier(
            tooltip,
            "desc.cytavo.dfc.lens.drain",
            lens.dfc$drainModifier(),
            lens.dfc$drainModifier() >= 1 ? ChatFormatting.RED : ChatFormatting.GREEN,
            lens.dfc$drainModifier() >= 1
        );
        // Exactly 1 still gets a plus sign but stays dark gray; gold appears only above 1.
        modifier(
            tooltip,
            "desc.cytavo.dfc.lens.energy",
            lens.dfc$energyModifier(),
            lens.dfc$energyModifier() > 1 ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY,
            lens.dfc$energyModifier() >= 1
        );
    }

    private static void modifier(
        Consumer<Component> tooltip,
        String key,
        float value,
        ChatFormatting style,
        boolean positive
    ) {
        // A value of 1.25 becomes round(1250) × 0.1 − 100, about 25. A value of 0.8 gives about
        // −20, and its minus sign comes from the number itself, because positive is false.
        double percent = Math.round(value * 1000) * 0.1 - 100;
        tooltip.accept(Component.translatable(key)
            .append(Component.literal(" "))
            .append(Component.translatable("unit.percent", (positive ? "+" : "") + percent)
                .withStyle(style))
            .withStyle(ChatFormatting.YELLOW));
    }

    public static int width(ItemStack stack) {
        // For example, wear 250 of 1000 gives 13 − 3.25 = 9.75, which rounds to 10.
        return (int) Math.round(13 - 13d * wear(stack) / ((DfcLens) stack.getItem()).dfc$maximumWear());
    }

    /// Hue runs from green for unworn lenses to red for exhausted ones.
    public static int color(ItemStack stack) {
        // The clamp to 0 keeps wear beyond the maximum at pure red instead of wrapping the hue.
        float durability = Math.max(
            0,
            1 - (float) ((double) wear(stack) / ((DfcLens) stack.getItem()).dfc$maximumWear())
        );
        // The hue is durability / 3: 1/3 when unworn, 1/6 at half wear and 0 when exhausted.
        return Mth.hsvToRgb(durability / 3, 1, 1);
    }
}
