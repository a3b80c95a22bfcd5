/*
 * Replaces the per-face EnergyStorage function that FabricTrEnergyOutbound's registerMachineType
 * passes to Caps.registerForBlockEntity. Each block-entity lookup then runs through the function
 * returned by CursedFabricEnergyFaces.wrap.
 */
package com.cytavo.fabric.mixin;

import com.hbm.platform.FabricTrEnergyOutbound;
import com.cytavo.fabric.capability.CursedFabricEnergyFaces;

import java.util.function.BiFunction;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import team.reborn.energy.api.EnergyStorage;

/**
 * Wraps every block-entity-face {@link team.reborn.energy.api.EnergyStorage} exposure
 */
@Mixin(FabricTrEnergyOutbound.class)
public abstract class MixinFabricTrEnergyOutbound {
	/**
	 * Index 1 is the BiFunction argument. The lookup and the BlockEntityType are left as they
	 * were.
	 */
	@ModifyArg(method = "registerMachineType", index = 1, at = @At(value = "INVOKE", target = "Lcom/hbm/platform/Caps;registerForBlockEntity(Lnet/fabricmc/fabric/api/lookup/v1/block/BlockApiLookup;Ljava/util/function/BiFunction;Lnet/minecraft/world/level/block/entity/BlockEntityType;)V"))
	private static BiFunction<?, ?, ?> cytavo$ownedEnergy(BiFunction<?, ?, ?> projection) {
		// The cast is unchecked, and because of erasure it only restates the
		// BlockEntity/Direction/EnergyStorage shape the wrapper expects.
		return CursedFabricEnergyFaces.wrap((BiFunction<BlockEntity, Direction, EnergyStorage>)projection);
	}
}
