/*
 * Puts a warning line at the top of the custom-lore item tooltip, only for the shimmer sledge
 * stack. Injecting at HEAD places it before everything the original appendHoverText adds, and
 * since the callback is not cancelled the original lines still follow.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.ModItems;
import com.hbm.items.special.CustomLoreItem;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CustomLoreItem.class,remap = false)
public abstract class MixinItemCustomLore {
    @Inject(method = "appendHoverText",at = @At("HEAD"))
    private void cytavo$warning(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> comp, TooltipFlag tooltipFlag, CallbackInfo ci) {
        // Matches the stack against the registered sledge item, so other custom-lore items are
        // left unchanged.
        if (stack.is(ModItems.SHIMMER_SLEDGE.get()))
            comp.accept(Component.translatable("desc.cytavo.shimmer_sledge.panel"));
    }
}
