/*
 * Replaces the balefire block's tick entirely: every call is passed with the same arguments to
 * BalefireTicks.tick and then cancelled, so the original tick body never runs and changes to
 * balefire behaviour belong in BalefireTicks.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.bomb.BalefireBlock;
import com.cytavo.blocks.bomb.BalefireTicks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BalefireBlock.class, remap = false)
public abstract class MixinBlockBalefire {
	@Inject(method = "tick", at = @At(value = "HEAD"), cancellable = true)
	private void cytavo$tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource rand, CallbackInfo ci) {
		BalefireTicks.tick(state, world, pos, rand);
		ci.cancel();
	}
}
