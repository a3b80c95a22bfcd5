// Stand-in for the host mod (com.hbm): com.hbm.items.machine.CatalystItem, written from the addon's callers.
package com.hbm.items.machine;

import java.util.function.Consumer;

import com.cytavo.items.machine.DfcCatalyst;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** A catalyst for the antimatter reactor; its colour tints the reactor's field. */
public class CatalystItem extends Item implements DfcCatalyst {
    private final int color;

    public CatalystItem(Item.Properties properties, int color) {
        super(properties);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** The colour of the catalyst in the stack (0 when it is none). */
    public static int getColor(ItemStack stack) {
        return stack.getItem() instanceof CatalystItem catalyst ? catalyst.getColor() : 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        adder.accept(Component.translatable("desc.item.catalyst").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void dfc$properties(long absolutePower, float powerModifier, float heatModifier, float fuelModifier, int meltingTemperature) {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public long dfc$absolutePower() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$powerModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$heatModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$fuelModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public int dfc$meltingTemperature() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }
}
