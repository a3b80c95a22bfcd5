/*
 * Trait that shows a translated description in one of the two tooltip views, chosen by hidden.
 */
package com.cytavo.inventory.fluid.trait;

import com.hbm.inventory.fluid.trait.FluidTrait;
import com.hbm.util.TooltipStyle;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class FT_Description implements FluidTrait {
    public final String description;
    public final boolean hidden;

    public FT_Description(String description, boolean hidden) {
        this.description = description;
        this.hidden = hidden;
    }

    /**
     * A visible description goes to describe and a hidden one only to describeDetails, so the text
     * appears in exactly one view; each line produced by TooltipStyle.lines is passed on.
     */
    @Override
    public void describe(Consumer<Component> info) {
        if (!hidden) TooltipStyle.lines(Component.translatable(description)).forEach(info);
    }

    @Override
    public void describeDetails(Consumer<Component> info) {
        if (hidden) TooltipStyle.lines(Component.translatable(description)).forEach(info);
    }
}
