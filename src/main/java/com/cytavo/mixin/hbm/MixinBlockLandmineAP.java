/*
 * Quarters the second constructor argument, the first double, that the AP landmine passes to
 * LandmineBlock, so a value of 4.0 reaches the superclass as 1.0.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.bomb.APLandmineBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(APLandmineBlock.class)
public abstract class MixinBlockLandmineAP {
	@ModifyArg(method = "<init>", at = @At(value = "INVOKE", target = "Lcom/hbm/blocks/bomb/LandmineBlock;<init>(Lnet/minecraft/world/level/block/state/BlockBehaviour$Properties;DD)V"), index = 1)
	private static double cytavo$range(double range) {
		return range/4;
	}
}
