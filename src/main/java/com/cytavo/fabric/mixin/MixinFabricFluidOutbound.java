/*
 * Swaps out the fluid storage provider that FabricFluidOutbound's register method hands to
 * Caps.registerForBlocks. The block registration itself is unchanged, but lookups go through the
 * provider that CursedFabricFluidFaces.wrap builds.
 */
package com.cytavo.fabric.mixin;

import com.hbm.platform.FabricFluidOutbound;
import com.cytavo.fabric.capability.CursedFabricFluidFaces;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Wraps every block-face {@link net.fabricmc.fabric.api.transfer.v1.storage.Storage}
 */
@Mixin(FabricFluidOutbound.class)
public abstract class MixinFabricFluidOutbound {
	/**
	 * Index 1 selects the provider argument of registerForBlocks. The lookup in position 0 and the
	 * block array are passed through untouched.
	 */
	@ModifyArg(method = "register", index = 1, at = @At(value = "INVOKE", target = "Lcom/hbm/platform/Caps;registerForBlocks(Lnet/fabricmc/fabric/api/lookup/v1/block/BlockApiLookup;Lnet/fabricmc/fabric/api/lookup/v1/block/BlockApiLookup$BlockApiProvider;[Lnet/minecraft/world/level/block/Block;)V"))
	private static BlockApiLookup.BlockApiProvider<?, ?> cytavo$fluidSurfaces(BlockApiLookup.BlockApiProvider<?, ?> projection) {
		// The unchecked cast restores the Storage<FluidVariant>/Direction type parameters that the
		// wildcard signature drops. Type arguments are erased at runtime, so the cast itself never
		// throws.
		return CursedFabricFluidFaces.wrap((BlockApiLookup.BlockApiProvider<Storage<FluidVariant>, Direction>)projection);
	}
}
