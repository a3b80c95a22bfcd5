/*
 * Stores the Y level of the clicked block on the designator stack, in the TARGET_Y data component,
 * whenever the original useOn finishes with a successful result on the server.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.tool.DesignatorItem;
import com.cytavo.items.CursedDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DesignatorItem.class,remap = false)
public abstract class MixinItemDesignator {
    @Inject(method = "useOn",at = @At("RETURN"))
    private void cytavo$height(UseOnContext ctx, CallbackInfoReturnable<InteractionResult> cir) {
        // Only a CONSUME result counts as a successful designation, and the client side is skipped
        // so the component is written only on the server's copy of the stack.
        if (!ctx.getLevel().isClientSide() && cir.getReturnValue() == InteractionResult.CONSUME) {
            ctx.getItemInHand().set(CursedDataComponents.TARGET_Y.get(),ctx.getClickedPos().getY());
        }
    }
}
