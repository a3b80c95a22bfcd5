/*
 * Wraps the falling nuke's custom explosion call so that it runs through
 * PinkDoorDetonation.attributeImpact together with the projectile's owner. Every explosion
 * argument is passed on unchanged.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.projectile.FallingNukeEntity;
import com.cytavo.blockentity.PinkDoorDetonation;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = FallingNukeEntity.class,remap = false)
public abstract class MixinEntityFallingNuke {
	@WrapOperation(method = "tick",at = @At(value = "INVOKE",target = "Lcom/hbm/explosion/ExplosionNukeCustom;explodeCustom(Lnet/minecraft/world/level/Level;DDDFFFFFFF)V"))
	private void cytavo$detonator(Level level,double x,double y,double z,float radius,float coefficient,float wasteRadius,float trinityAngle,float foqRadius,float hydroRadiation,float euphemiumMultiplier,Operation<Void> original) {
		// The original call is handed over as a callback instead of being made here, so whether
		// and when the explosion happens is up to attributeImpact.
		PinkDoorDetonation.attributeImpact(((FallingNukeEntity)(Object)this).getOwner(),() -> original.call(level,x,y,z,radius,coefficient,wasteRadius,trinityAngle,foqRadius,hydroRadiation,euphemiumMultiplier));
	}
}
