/*
 * Replaces the Geiger counter's inventory tick: the callback is cancelled every time, so the
 * original body never runs, and a player carrying the item gets CursedGeigerAudio.tick instead.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.tool.GeigerCounterItem;
import com.cytavo.items.tool.CursedGeigerAudio;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GeigerCounterItem.class,remap = false)
public abstract class MixinItemGeigerCounter {
    @Inject(method = "inventoryTick",at = @At("HEAD"),cancellable = true)
    private void cytavo$quiet(ItemStack itemStack, ServerLevel level, Entity entity, EquipmentSlot slot, CallbackInfo ci) {
        // Any holder that is not a player gets no effect at all.
        if (entity instanceof Player player)
            CursedGeigerAudio.tick(level,player);
        // Cancelling for every holder, not only players, is what keeps the original tick from ever
        // running.
        ci.cancel();
    }
}
