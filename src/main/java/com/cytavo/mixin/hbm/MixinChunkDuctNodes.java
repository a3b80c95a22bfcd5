/*
 * Reroutes node retyping while ChunkDuctNodes.typeFromRecord rebuilds a duct record. Ducts that
 * AmatGraph.isCharged reports as charged are retyped through AmatDuctOperations.type instead of
 * the pipe block's own retypeNode. All other ducts keep the original call.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.network.ChunkDuctNodes;
import com.hbm.blocks.network.FluidDuctBlock;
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

@Mixin(ChunkDuctNodes.class)
public abstract class MixinChunkDuctNodes {
	@WrapOperation(method = "typeFromRecord", at = @At(value = "INVOKE", target = "Lcom/hbm/blocks/network/FluidPipeBlock;retypeNode(Lnet/minecraft/server/level/ServerLevel;JLnet/minecraft/world/level/material/Fluid;)Z"))
	private static boolean cytavo$chargedRecord(
			ServerLevel level,
			long key,
			Fluid fluid,
			Operation<Boolean> original,
			@Local(argsOnly = true) FluidDuctBlock duct
	) {
		// BlockPos.of unpacks the long node key into a position. The final false argument is
		// passed as is, and the boolean result is returned in place of retypeNode's.
		return AmatGraph.isCharged(duct)
				? AmatDuctOperations.type(level, BlockPos.of(key), fluid, false)
				: original.call(level, key, fluid);
	}
}
