/*
 * During HBM's equivalence compile, just before it reads the fluid display order, this walks the
 * fluid registry and adds each CursedFiniteFluid that has a non-null NTM kind to the two local
 * maps being built. Each such fluid goes into formToCube. Source forms are also added to byCube's
 * per-kind list.
 */
package com.cytavo.mixin.hbm;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;
import com.cytavo.blocks.fluid.CursedFiniteFluid;
import com.llamalad7.mixinextras.sugar.Local;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Maps our finite fluids to their HBM fluid kind, and lists their source forms
 * as placed forms of that kind.
 */
@Mixin(value = NTMFluidProperties.class,remap = false)
public abstract class MixinNTMFluidProperties {
	/**
	 * Injects before the call to displayOrder, so the maps are already partly filled by the stock
	 * code. Locals are captured by type: formToCube as the Reference2ReferenceOpenHashMap, and
	 * byCube as the second Reference2ObjectOpenHashMap (ordinal 1).
	 */
	@Inject(method = "compileEquivalents",at = @At(
			value = "INVOKE",
			target = "Lcom/hbm/inventory/fluid/NTMFluids;displayOrder()Ljava/util/List;"))
	private static void cytavo$finitePlacedForms(Map<Fluid,NTMFluidProperty> initial,
			CallbackInfoReturnable<?> cir,
			@Local Reference2ReferenceOpenHashMap<Fluid,Fluid> formToCube,
			@Local(ordinal = 1) Reference2ObjectOpenHashMap<Fluid,List<Fluid>> byCube) {
		for (Fluid fluid : BuiltInRegistries.FLUID) {
			if (!(fluid instanceof CursedFiniteFluid flow))
				continue;
			Fluid cube = flow.ntmKind();
			// Fluids without a kind are left out of both maps.
			if (cube == null)
				continue;
			// Flowing and source forms alike map to their kind.
			formToCube.put(fluid,cube);
			if (!fluid.isSource(fluid.defaultFluidState()))
				continue; // only source forms join the list
			List<Fluid> list = byCube.computeIfAbsent(cube,ignored -> new ArrayList<>(1));
			list.add(fluid);
			// Sorting after each add keeps the list ordered by registry id, including entries that
			// were already there. For example, ids 40 then 12 end up as 12, 40.
			list.sort(Comparator.comparingInt(BuiltInRegistries.FLUID::getId)); // deterministic order by registry id
		}
	}
}
