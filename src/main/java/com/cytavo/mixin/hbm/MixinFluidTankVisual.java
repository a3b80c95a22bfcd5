/*
 * Makes the flywheel tank visual's body texture lookup return its NONE texture for fluids marked
 * as using a white tank. This matches the mesh path, so both renderers draw these tanks the same
 * way.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.flywheel.FluidTankVisual;
import com.cytavo.inventory.fluid.CursedFluids;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FluidTankVisual.class, remap = false)
public abstract class MixinFluidTankVisual {
	@Shadow @Final private static Identifier NONE_TEXTURE;

	/**
	 * Cancels at the head of the method, so HBM's body texture logic runs only for unmarked
	 * fluids.
	 */
	@Inject(method = "bodyTexture", at = @At("HEAD"), cancellable = true)
	private static void cursed$whiteCustomTank(Fluid fluid, CallbackInfoReturnable<Identifier> callback) {
		if (CursedFluids.usesWhiteTank(fluid)) callback.setReturnValue(NONE_TEXTURE);
	}
}
