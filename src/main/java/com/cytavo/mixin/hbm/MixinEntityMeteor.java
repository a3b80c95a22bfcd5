/*
 * Changes the meteor's tick on the server. Diverters may cancel the whole tick, and otherwise
 * MeteorCrater.falling runs before the original tick. When the CRATERS setting is on, the rubble
 * call is replaced by MeteorCrater.impact (skipped for safe meteors), the smoke cloud is dropped
 * and the meteorite is generated two blocks lower unless it is safe. With the setting off, all
 * original calls run as before.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.projectile.MeteorEntity;
import com.hbm.world.feature.Meteorite;
import com.cytavo.blockentity.machine.MeteorCrater;
import com.cytavo.blockentity.machine.MeteorDiverters;
import com.cytavo.data.CursedWorldData;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MeteorEntity.class, remap = false)
public abstract class MixinEntityMeteor {
	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void cytavo$divert(CallbackInfo callback) {
		MeteorEntity self = (MeteorEntity)(Object)this;
		// Client-side ticks pass through untouched.
		if (!(self.level() instanceof ServerLevel serverLevel)) return;
		// A diverted meteor skips the rest of its tick, including MeteorCrater.falling.
		if (MeteorDiverters.divert(serverLevel,self)) {
			callback.cancel();
			return;
		}
		MeteorCrater.falling(serverLevel,self);
	}

	@WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Lcom/hbm/explosion/BlastDebris;rubble(Lnet/minecraft/world/level/Level;DDDI)V"))
	private void cytavo$crater(Level level,double x,double y,double z,int range,Operation<Void> original) {
		MeteorEntity meteor = (MeteorEntity)(Object)this;
		if (!CursedWorldData.CRATERS.get()) {
			original.call(level,x,y,z,range);
			return;
		}
		// With craters on, a safe meteor gets neither rubble nor a crater.
		if (meteor.safe) return;
		MeteorCrater.impact((ServerLevel)level,meteor);
	}
	@WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Lcom/hbm/explosion/BlastSmoke;cloud(Lnet/minecraft/world/level/Level;DDDI)V"))
	private void cytavo$tail(Level level,double x,double y,double z,int range,Operation<Void> original) {
		if (!CursedWorldData.CRATERS.get())
			original.call(level,x,y,z,range);
	}

	@WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Lcom/hbm/world/feature/Meteorite;generate(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;ZZZ)V"))
	private void cytavo$lower(Meteorite feature,WorldGenLevel level,RandomSource random,BlockPos origin,boolean safe,boolean bar,boolean connect,Operation<Void> original) {
		// Example: with craters on and safe false, an origin at y 70 generates at y 68.
		original.call(feature,level,random,safe||!CursedWorldData.CRATERS.get() ? origin : origin.below(2),safe,bar,connect);
	}
}
