/*
 * Replaces the fluid faces of the barrel's machine capabilities with a rule that depends on the
 * side and the fluid type.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blocks.machine.storage.FluidBarrelBlock;
import com.hbm.capability.MachineCaps;
import com.cytavo.blockentity.network.CursedBarrelFaces;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = FluidBarrelBlock.Functional.class, remap = false)
public abstract class MixinFunctional {
	@ModifyReturnValue(method = "caps", at = @At("RETURN"))
	private MachineCaps cytavo$fluidFaces(MachineCaps original) {
		// A face needs an allowed side. A face with no fluid passes on its side alone, while one
		// with a fluid also needs the barrel to connect that fluid.
		return original.fluidFaces(FluidBarrelBlockEntity.class,
				(barrel, face) -> CursedBarrelFaces.allowed(face.side())
						&& (face.fluid() == null || barrel.connectsFluid(face.fluid())));
	}
}
