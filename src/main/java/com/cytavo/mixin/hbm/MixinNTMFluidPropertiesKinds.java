/*
 * Runs at the head of compileEquivalents and merges the addon's fluid property table into the map
 * passed in. Because it runs first, the addon entries are compiled together with HBM's entries.
 */
package com.cytavo.mixin.hbm;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluidProperty;
import com.cytavo.inventory.fluid.CursedFluids;

import java.util.Map;

import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the property entries of our fluid kinds to HBM's table before it is compiled, so lookups by
 * kind find their temperature and traits.
 */
@Mixin(value = NTMFluidProperties.class,remap = false)
public abstract class MixinNTMFluidPropertiesKinds {
	/**
	 * HBM's own entries win: putIfAbsent leaves any kind HBM already defines untouched.
	 */
	@Inject(method = "compileEquivalents",at = @At("HEAD"))
	private static void cytavo$cursedKinds(Map<Fluid,NTMFluidProperty> initial,CallbackInfoReturnable<?> cir) {
		CursedFluids.properties().forEach(initial::putIfAbsent);
	}
}
