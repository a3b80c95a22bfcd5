/*
 * Replaces the slaked Sellafield block's tint with an opaque grey that darkens as shade rises and
 * stops changing from 9 upward.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.generic.SellafieldSlakedBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SellafieldSlakedBlock.class)
public abstract class MixinBlockSellafieldSlaked {
	@Inject(method = "tint", at = @At("HEAD"), cancellable = true, remap = false)
	private static void cytavo$shade(int shade, CallbackInfoReturnable<Integer> callback) {
		// Brightness is 1 - (min(shade, 9) / 11)^0.75. Shade 0 gives 1 and channel 255, which is
		// white; shade 9 gives about 0.14 and channel 36.
		float brightness = 1.0f-(float)Math.pow(Math.min(shade, 9)/11f,0.75);
		int channel = (int)(brightness*255+0.5f);
		callback.setReturnValue(0xFF000000 | channel << 16 | channel << 8 | channel);
	}
}
