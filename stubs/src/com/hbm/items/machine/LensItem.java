// Stand-in for the host mod (com.hbm): com.hbm.items.machine.LensItem, written from the addon's callers.
package com.hbm.items.machine;

import java.util.function.Consumer;

import com.cytavo.items.machine.DfcLens;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** The focusing lens of the antimatter reactor's emitter; it wears as damage. */
public class LensItem extends Item implements DfcLens {
    public LensItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        adder.accept(Component.translatable("desc.item.lens.wear", stack.getDamageValue(), stack.getMaxDamage()).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Every dfc$ member throws in this stub; in the game the addon's mixin supplies these values
     * on the real class, so the stub serves only for compiling.
     */
    @Override
    public long dfc$maximumWear() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$fieldModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$drainModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public float dfc$energyModifier() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public int dfc$outerColor() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }

    @Override
    public int dfc$innerColor() {
        throw new UnsupportedOperationException("supplied by the addon's mixin");
    }
}
