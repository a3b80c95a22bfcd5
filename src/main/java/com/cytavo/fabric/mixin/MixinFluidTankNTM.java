/*
 * Wraps HBM's container filling so that only the leading run of equivalent fluid forms that carry
 * an NTM kind is tried, stopping at the first form the container accepts. The wrapper does its own
 * insertion probing and writes the outcome into two of fillContainer's locals, the capacity and
 * the selected fluid. It then returns an empty array, so the original method's own pass over
 * equivalents does nothing. A second hook runs after either tank-type setter and refreshes a
 * charged bridge that owns the tank, on the server only.
 */
package com.cytavo.fabric.mixin;

import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.platform.Caps;
import com.cytavo.blockentity.network.AmatTankBridge;
import com.cytavo.blocks.fluid.CursedFiniteFluid;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalLongRef;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fills a container only with the leading equivalent forms of the tank's fluid
 * that carry an NTM kind, and hands HBM no further equivalents to try.
 */
@Mixin(value = FluidTankNTM.class, remap = false)
public abstract class MixinFluidTankNTM {
	/**
	 * A zero-length array that is shared by every call, so the caller's loop over equivalents runs
	 * zero times.
	 */
	@Unique private static final Fluid[] CYTAVO$TRIED = new Fluid[0];
	@Shadow private transient @Nullable BlockEntity owner;

	@WrapOperation(
			method = "fillContainer",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/inventory/fluid/NTMFluidProperties;equivalents(Lnet/minecraft/world/level/material/Fluid;)[Lnet/minecraft/world/level/material/Fluid;"
			)
	)
	private Fluid[] cytavo$placedForms(
			Fluid canonical,
			Operation<Fluid[]> original,
			@Local Storage<FluidVariant> container,
			@Local LocalLongRef capacity,
			@Local(ordinal = 1) LocalRef<Fluid> selected
	) {
		// The equivalents keep the order in which the original lookup returns them. For example,
		// with forms A (has a kind), B (no kind) and C (has a kind), only A is probed, because the
		// loop stops at B and never reaches C.
		for (Fluid candidate : original.call(canonical)) {
			boolean recognized = candidate instanceof ClassicFluid classic
					&& classic.spec().kind() != null
					|| candidate instanceof CursedFiniteFluid finite
					&& finite.ntmKind() != null;
			// A form is recognized if it is a ClassicFluid whose spec has a kind, or a
			// CursedFiniteFluid with an NTM kind. The first form that is neither ends the search.
			if (!recognized) break;
			long accepted = Caps.insertable(container, candidate);
			// The capacity is overwritten for every form probed, so when no form accepts anything
			// it holds the last probed amount. When the first form is unrecognized, neither the
			// capacity nor the selected fluid is touched.
			capacity.set(accepted);
			// The first form with a positive accepted amount becomes the selected fluid, and later
			// forms are not probed.
			if (accepted > 0L) {
				selected.set(candidate);
				break;
			}
		}

		return CYTAVO$TRIED;
	}

	/**
	 * Runs at the end of both setters, so any change of tank type reaches the owning bridge.
	 */
	@Inject(method = {"setTankType", "setTankTypeByIdentifier"}, at = @At("TAIL"))
	private void cytavo$refreshDeclaredType(CallbackInfo callback) {
		// The refresh happens only when the owner is an AmatTankBridge and its level is a
		// ServerLevel, so client-side tanks and tanks without an owner skip it.
		if (owner instanceof AmatTankBridge bridge && owner.getLevel() instanceof ServerLevel level)
			bridge.refreshChargedBridge(level);
	}
}
