/*
 * A fluid trait holding one public multiplier. describe adds the short header line and
 * describeDetails adds the multiplier line, both in dark green.
 */
package com.cytavo.inventory.fluid.trait;

import com.hbm.inventory.fluid.trait.FluidTrait;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Marks a molten salt that LFTR machines carry with its mixture and heat. The multiplier scales the
 * heat the salt takes up; only the detailed tooltip shows it.
 */
public final class FT_LFTRCoolant implements FluidTrait {
    /**
     * Public and final, and read directly rather than through a getter.
     */
    public final float multiplier;

    public FT_LFTRCoolant(float multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public void describe(Consumer<Component> info) {
        info.accept(Component.literal("[").append(Component.translatable("trait.cytavo.lftrcoolant")).append("]").withStyle(ChatFormatting.DARK_GREEN));
    }

    @Override
    public void describeDetails(Consumer<Component> info) {
        // The raw float goes in as the translation argument, unrounded; FLiBe is built with 1F.
        info.accept(Component.translatable("trait.cytavo.lftrcoolant.multiplier", multiplier).withStyle(ChatFormatting.DARK_GREEN));
    }
}
