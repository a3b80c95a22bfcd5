/*
 * Three wrappers inside useOn each check whether the duct local is charged. For a charged duct, a
 * run retype calls the typing operation with its last flag set to true, a single-node retype calls
 * it with that flag set to false, and the neighbour refresh is skipped. Uncharged ducts call HBM's
 * original methods.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.network.FluidDuctBlock;
import com.hbm.items.machine.FluidIdentifierItem;
import com.cytavo.blockentity.network.AmatDuctOperations;
import com.cytavo.blockentity.network.AmatGraph;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// On charged ducting the fluid identifier retypes through AmatDuctOperations
// instead of HBM's own pipe retyping and neighbour refresh.
@Mixin(FluidIdentifierItem.class)
public abstract class MixinFluidIdentifierItem {
	@WrapOperation(
			method = "useOn",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/blocks/network/FluidPipeBlock;retypeRun(Lnet/minecraft/server/level/ServerLevel;JLnet/minecraft/world/level/material/Fluid;)V"
			)
	)
	private void cytavo$chargedRun(
			ServerLevel level, long start, Fluid fluid, Operation<Void> original,
			@Local FluidDuctBlock duct
	) {
		// Only the run retype passes true to the typing operation. The node retype below passes
		// false.
		if (!AmatGraph.isCharged(duct))
			original.call(level, start, fluid);
		else AmatDuctOperations.type(level, BlockPos.of(start), fluid, true);
	}

	@WrapOperation(
			method = "useOn",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/blocks/network/FluidPipeBlock;retypeNode(Lnet/minecraft/server/level/ServerLevel;JLnet/minecraft/world/level/material/Fluid;)Z"
			)
	)
	private boolean cytavo$chargedNode(
			ServerLevel level, long position, Fluid fluid, Operation<Boolean> original,
			@Local FluidDuctBlock duct
	) {
		// The typing operation's boolean result takes the place of retypeNode's result, so useOn's
		// later logic uses it in the same way.
		return AmatGraph.isCharged(duct)
				? AmatDuctOperations.type(level, BlockPos.of(position), fluid, false)
				: original.call(level, position, fluid);
	}

	@WrapOperation(
			method = "useOn",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/blocks/network/FluidPipeBlock;refreshAround(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;)V"
			)
	)
	private void cytavo$chargedRefresh(
			ServerLevel level, BlockPos position, Operation<Void> original,
			@Local FluidDuctBlock duct
	) {
		// A charged duct gets no neighbour refresh at all from this call, and nothing is called in
		// its place.
		if (!AmatGraph.isCharged(duct))
			original.call(level, position);
	}
}
