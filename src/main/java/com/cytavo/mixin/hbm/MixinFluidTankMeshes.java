/*
 * Makes the tank mesh texture lookup return HBM's NONE texture for every fluid that CursedFluids
 * marks as using a white tank. All other fluids keep their normal texture.
 */
package com.cytavo.mixin.hbm;

import com.cytavo.inventory.fluid.CursedFluids;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.hbm.client.render.FluidTankMeshes", remap = false)
public abstract class MixinFluidTankMeshes {
	@Shadow @Final static Identifier NONE;

	/**
	 * Runs at the head of the method and cancels it, so the marked fluids never reach HBM's own
	 * texture selection.
	 */
	@Inject(method = "texture", at = @At("HEAD"), cancellable = true)
	private static void cursed$whiteCustomTank(Fluid fluid, CallbackInfoReturnable<Identifier> callback) {
		if (CursedFluids.usesWhiteTank(fluid)) callback.setReturnValue(NONE);
	}
}
