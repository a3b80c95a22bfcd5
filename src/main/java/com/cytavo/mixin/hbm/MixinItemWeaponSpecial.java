/*
 * Watches block destruction in the special weapon's launch and cleave methods. Each destroyBlock
 * call is wrapped, and when the block destroyed is the control panel at the clicked position and
 * destruction succeeds, the server player using the item is sent a broken-panel
 * DigammaEffectPayload.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.tool.WeaponSpecialItem;
import com.cytavo.blocks.machine.ControlPanelBlock;
import com.cytavo.packet.DigammaEffectPayload;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = WeaponSpecialItem.class,remap = false)
public abstract class MixinItemWeaponSpecial {
    @WrapOperation(method = {"launch","cleave"},at = @At(value = "INVOKE",target = "Lnet/minecraft/server/level/ServerLevel;destroyBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private static boolean cytavo$brokenPanel(
            ServerLevel instance,
            BlockPos pos,
            boolean drop,
            Operation<Boolean> original,
            @Local(argsOnly = true) UseOnContext ctx
    ) {
        // The block is checked before the original call because afterward the position no longer
        // holds the panel; only the clicked position counts, so other blocks broken by the same
        // use never trigger the payload.
        boolean isPanel = pos.equals(ctx.getClickedPos()) && instance.getBlockState(pos).getBlock() instanceof ControlPanelBlock;
        boolean result = original.call(instance,pos,drop);
        // A failed destroy or a user that is not a server player sends nothing, and the original
        // result is returned unchanged in every case.
        if (result)
            if (isPanel && ctx.getPlayer() instanceof ServerPlayer player)
                DigammaEffectPayload.brokenPanel(player);
        return result;
    }
}
