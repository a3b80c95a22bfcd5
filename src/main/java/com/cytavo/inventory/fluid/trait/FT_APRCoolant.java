/*
 * Trait linking a fluid to a conversion fluid with positive in and out quantities, checked when
 * the trait is built. Its only display output is a bracketed dark aqua label in the detailed
 * description.
 */
package com.cytavo.inventory.fluid.trait;

import com.hbm.inventory.fluid.trait.FluidTrait;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;

public final class FT_APRCoolant implements FluidTrait {
    public final Fluid conversion;
    public final int in;
    public final int out;

    public FT_APRCoolant(Fluid conversion, int in, int out) {
        // Zero or negative quantities throw here; the registered codec already refuses them when
        // decoding.
        if (in <= 0 || out <= 0) throw new IllegalArgumentException("APR conversion quantities must be positive");
        this.conversion = conversion;
        this.in = in;
        this.out = out;
    }

    @Override
    public void describeDetails(Consumer<Component> info) {
        info.accept(Component.literal("[").append(Component.translatable("trait._hazardfluid.aprCoolant")).append("]").withStyle(ChatFormatting.DARK_AQUA));
    }
}
