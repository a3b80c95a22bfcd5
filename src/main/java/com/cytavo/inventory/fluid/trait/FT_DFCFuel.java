/*
 * A fluid trait that only stores its yield modifier and prints it in the tooltip; getModifier
 * returns the raw float.
 */
package com.cytavo.inventory.fluid.trait;

import com.hbm.inventory.fluid.trait.FluidTrait;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Marks a fluid as fuel for the DFC core and the AMS. The modifier scales the fuel's yield: 1.0 is
 * the reference, so 1.25 reads as 125% in the tooltip.
 */
public final class FT_DFCFuel implements FluidTrait {
    private final float modifier;

    public FT_DFCFuel(float modifier) {
        this.modifier = modifier;
    }

    public float getModifier() {
        return modifier;
    }

    @Override
    public void describe(Consumer<Component> info) {
        // Math.round on a float gives the nearest whole percent: 1.25 shows 125, and 0.333 shows
        // 33.
        info.accept(Component.literal("[").append(Component.translatable("trait.cytavo.dfceff", Math.round(modifier * 100F))).append("]").withStyle(ChatFormatting.GOLD));
    }
}
