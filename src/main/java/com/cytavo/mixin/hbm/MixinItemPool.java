/*
 * Passes every entry chosen by ItemPool.select through PWRGeneratedContent.loot, which returns
 * either that entry or one to use in its place, before the caller receives it.
 */
package com.cytavo.mixin.hbm;

import com.hbm.itempool.ItemPool;
import com.cytavo.blocks.machine.pwr.PWRGeneratedContent;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ItemPool.class)
public abstract class MixinItemPool {
    @ModifyReturnValue(method = "select",at = @At("RETURN"))
    private ItemPool.Entry cytavo$pwrLoot(ItemPool.Entry original) {
        return PWRGeneratedContent.loot(original);
    }
}
