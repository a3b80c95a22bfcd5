/*
 * Takes over the laser detonator's use and extends its tooltip. use is short-circuited at HEAD: on
 * the server the shot is handed to CursedLaserDetonator.fire, and on both sides the method returns
 * CONSUME without running its original body. The tooltip keeps the original lines and appends one
 * hint after them.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.tool.LaserDetonatorItem;
import com.cytavo.items.tool.CursedLaserDetonator;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LaserDetonatorItem.class,remap = false)
public abstract class MixinItemLaserDetonator {
    @Inject(method = "use",at = @At("HEAD"),cancellable = true)
    private void cytavo$use(Level level,Player player,InteractionHand hand,CallbackInfoReturnable<InteractionResult> cir) {
        // Only the server level fires; the client skips the call but still returns the same
        // CONSUME result below.
        if (level instanceof ServerLevel serverlevel)
            CursedLaserDetonator.fire(serverlevel,player,hand,true);
        // Setting a return value on a cancellable injector ends the method there, so the original
        // use body runs on neither side.
        cir.setReturnValue(InteractionResult.CONSUME); // basically cancel
    }
    /**
     * TAIL places the hint after all the lines the original method adds.
     */
    @Inject(method = "appendHoverText",at = @At("TAIL"))
    private void cytavo$pointingHint(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> consumer, TooltipFlag tooltipFlag, CallbackInfo ci) {
        consumer.accept(Component.translatable("item.cytavo.detonator_laser.desc2"));
    }
}
