/*
 * Marker trait with no fields, shared as a single instance, which the codec setup registers as a
 * flag; it adds a gold bracketed label to the detailed description.
 */
package com.cytavo.inventory.fluid.trait;

import com.hbm.inventory.fluid.trait.FluidTrait;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class FT_Magnetic implements FluidTrait {
    public static final FT_Magnetic INSTANCE = new FT_Magnetic();

    /**
     * The private constructor keeps INSTANCE the only object.
     */
    private FT_Magnetic() { }

    @Override
    public void describeDetails(Consumer<Component> info) {
        info.accept(Component.literal("[").append(Component.translatable("trait.cytavo.magnetic")).append("]").withStyle(ChatFormatting.GOLD));
    }
}
