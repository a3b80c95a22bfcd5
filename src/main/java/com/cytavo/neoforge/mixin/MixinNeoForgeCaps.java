/*
 * Routes the capability providers that Caps registers with NeoForge through CursedNeoForgeCaps.
 * Providers passed to registerBlock from registerFluidBlocks and to registerBlockEntity from
 * registerEnergy0 are replaced at those call sites. registerBlock as a whole is wrapped, so a
 * provider registered for the block energy capability is replaced before the original body runs.
 */
package com.cytavo.neoforge.mixin;

import com.hbm.platform.Caps;
import com.cytavo.neoforge.capability.CursedNeoForgeCaps;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.IBlockCapabilityProvider;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(Caps.class)
public abstract class MixinNeoForgeCaps {
	/**
	 * Index 2 selects the provider in registerBlock(event, capability, provider, blocks); only
	 * calls made inside registerFluidBlocks are rewritten.
	 */
	@ModifyArg(method = "registerFluidBlocks", index = 2, at = @At(value = "INVOKE", target = "Lcom/hbm/platform/Caps;registerBlock(Lnet/neoforged/neoforge/capabilities/RegisterCapabilitiesEvent;Lnet/neoforged/neoforge/capabilities/BlockCapability;Lnet/neoforged/neoforge/capabilities/IBlockCapabilityProvider;[Lnet/minecraft/world/level/block/Block;)V"))
	private static IBlockCapabilityProvider<?, ?> cytavo$fluidSurfaces(IBlockCapabilityProvider<?, ?> projection) {
		// The unchecked cast narrows the wildcard provider to a Direction-keyed fluid resource
		// handler provider, the type CursedNeoForgeCaps.fluid takes.
		return CursedNeoForgeCaps.fluid((IBlockCapabilityProvider<ResourceHandler<FluidResource>, Direction>)projection);
	}

	/**
	 * Index 3 is the provider in registerBlockEntity(event, capability, type, provider).
	 */
	@ModifyArg(method = "registerEnergy0", index = 3, at = @At(value = "INVOKE", target = "Lcom/hbm/platform/Caps;registerBlockEntity(Lnet/neoforged/neoforge/capabilities/RegisterCapabilitiesEvent;Lnet/neoforged/neoforge/capabilities/BlockCapability;Lnet/minecraft/world/level/block/entity/BlockEntityType;Lnet/neoforged/neoforge/capabilities/ICapabilityProvider;)V"))
	private static ICapabilityProvider<?, ?, ?> cytavo$ownedEnergy(ICapabilityProvider<?, ?, ?> projection) {
		return CursedNeoForgeCaps.ownedEnergy((ICapabilityProvider<BlockEntity, Direction, EnergyHandler>)projection);
	}

	// Block energy providers are wrapped; every other capability passes through unchanged.
	@WrapMethod(method = "registerBlock")
	private static void cytavo$nativeEnergy(RegisterCapabilitiesEvent event, BlockCapability cap, IBlockCapabilityProvider provider, Block[] blocks, Operation<Void> original) {
		// The capability is compared by identity. This wrap also runs for the registerBlock calls
		// inside registerFluidBlocks, so their rewritten provider reaches this check.
		original.call(event, cap, cap == Capabilities.Energy.BLOCK ? CursedNeoForgeCaps.energy(provider) : provider, blocks);
	}
}
