/*
 * Redirects the duct-retyping steps of FluidDuctBlock.pasteSettings when the block counts as
 * charged according to AmatGraph. For charged blocks, retypeRun and retypeNode both go to
 * AmatDuctOperations.type, with the flag true for a run and false for a single node. The packed
 * long position is unpacked with BlockPos.of. The refreshAround step is skipped entirely for
 * charged blocks. Uncharged blocks run all three original calls unchanged.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.network.FluidDuctBlock;
import com.cytavo.blockentity.network.AmatDuctOperations;
import com.cytavo.blockentity.network.AmatGraph;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes settings pasted onto charged ducts through the charged duct operations.
 */
@Mixin(FluidDuctBlock.class)
public abstract class MixinFluidDuctBlockBase {
    @WrapOperation(method = "pasteSettings",at = @At(value = "INVOKE",target = "Lcom/hbm/blocks/network/FluidPipeBlock;retypeRun(Lnet/minecraft/server/level/ServerLevel;JLnet/minecraft/world/level/material/Fluid;)V"))
    private void cytavo$chargedRun(ServerLevel level, long start, Fluid fluid, Operation<Void> original) {
        // The double cast lets the mixin pass its target block instance to AmatGraph.
        if (AmatGraph.isCharged((Block)(Object)this))
			AmatDuctOperations.type(level, BlockPos.of(start), fluid, true);
        else
        	original.call(level,start,fluid);
    }
    @WrapOperation(method = "pasteSettings",at = @At(value = "INVOKE",target = "Lcom/hbm/blocks/network/FluidPipeBlock;retypeNode(Lnet/minecraft/server/level/ServerLevel;JLnet/minecraft/world/level/material/Fluid;)Z"))
    private boolean cytavo$chargedNode(ServerLevel level, long start, Fluid fluid,Operation<Boolean> original) {
        // The boolean returned by type stands in for retypeNode's result in pasteSettings.
        if (AmatGraph.isCharged((Block)(Object)this))
			return AmatDuctOperations.type(level, BlockPos.of(start), fluid, false);
        return original.call(level,start,fluid);
    }
    @WrapOperation(method = "pasteSettings",at = @At(value = "INVOKE",target = "Lcom/hbm/blocks/network/FluidPipeBlock;refreshAround(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;)V"))
    private void cytavo$chargedRefresh(ServerLevel level, BlockPos pos, Operation<Void> original) {
        // Charged ducts skip the neighbour refresh.
        if (!AmatGraph.isCharged((Block)(Object)this))
        	original.call(level,pos);
    }
}
