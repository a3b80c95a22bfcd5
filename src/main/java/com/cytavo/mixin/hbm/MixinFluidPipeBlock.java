/*
 * Two wrappers send charged ducts to AmatDuctOperations. When HBM's pipe graph is asked for data
 * at a boundary whose block is loaded and charged, the data comes from AmatDuctOperations instead.
 * When a charged duct is placed, its single-node retype is handled by the typing operation with
 * its last flag set to false. Any block that is unloaded or not charged goes through HBM's
 * original calls.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.network.AmatDuctOperations;
import com.cytavo.blockentity.network.AmatGraph;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Pipe data at a loaded charged duct comes from AmatDuctOperations instead of
// HBM's pipe graph.
@Mixin(FluidPipeBlock.class)
public abstract class MixinFluidPipeBlock {
	@WrapOperation(
			method = "pipeFluidAt",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/api/fluidmk2/FluidPipeGraph;dataAt(Lnet/minecraft/server/level/ServerLevel;J)Lcom/hbm/api/fluidmk2/PipeData;"
			)
	)
	private static @Nullable PipeData cytavo$chargedData(
			ServerLevel level, long boundary, Operation<PipeData> original
	) {
		BlockPos position = BlockPos.of(boundary);
		// When this yields null, the state is not treated as charged and the original graph lookup
		// is used.
		BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
		return state != null && AmatGraph.isCharged(state.getBlock())
				? AmatDuctOperations.data(level, position)
				: original.call(level, boundary);
	}

	// Placing a charged duct types it through AmatDuctOperations.
	@WrapOperation(
			method = "setPlacedBy",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/blocks/network/FluidPipeBlock;retypeNode(Lnet/minecraft/server/level/ServerLevel;JLnet/minecraft/world/level/material/Fluid;)Z"
			)
	)
	private boolean cytavo$chargedPlacement(
			ServerLevel level, long position, Fluid fluid, Operation<Boolean> original
	) {
		// At runtime this is the FluidPipeBlock being placed. The cast through Object is needed
		// because the mixin class does not extend Block at compile time.
		return AmatGraph.isCharged((Block)(Object)this)
				? AmatDuctOperations.type(level, BlockPos.of(position), fluid, false)
				: original.call(level, position, fluid);
	}
}
