/*
 * Hooks the radiation system at two points. During local decay, CursedWasteGrassBlock.wither gets
 * the block first. Both incrementRad overloads report the position and the amount to
 * RadGlassesItem.locate at their head, before the system processes the change.
 */
package com.cytavo.mixin.hbm;

import com.hbm.handler.radiation.RadiationSystemNT;
import com.cytavo.blocks.generic.CursedWasteGrassBlock;
import com.cytavo.items.armor.RadGlassesItem;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RadiationSystemNT.class,remap = false)
public abstract class MixinRadiationSystemNT {
	@WrapWithCondition(method = "decayLocal",at = @At(value = "INVOKE",target = "Lcom/hbm/handler/radiation/RadiationWorldHandler;decayBlock(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V"))
	private static boolean cytavo$witherGrass(ServerLevel level,BlockPos pos,BlockState state) {
		// WrapWithCondition runs decayBlock only when this returns true, so a block that wither
		// reports as handled is not also decayed by the default rule.
		return !CursedWasteGrassBlock.wither(level,pos,state);
	}

	@Inject(method = "incrementRad(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;D)V",at = @At("HEAD"))
	private static void cytavo$locateAdded(ServerLevel level,BlockPos pos,double amount,CallbackInfo callback) {
		RadGlassesItem.locate(level,pos,amount);
	}

	@Inject(method = "incrementRad(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;DD)V",at = @At("HEAD"))
	private static void cytavo$locateEmitted(ServerLevel level,BlockPos pos,double emission,double saturation,CallbackInfo callback) {
		// Only the emission value is passed on; this overload's saturation argument is not used
		// here.
		RadGlassesItem.locate(level,pos,emission);
	}
}
