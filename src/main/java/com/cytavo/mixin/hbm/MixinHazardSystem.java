/*
 * Lets CursedHazardBindings.transform rework hazard data while a data pack is applied. Just before
 * applyDataPack stores into the static tagMap field, the hook passes the registries and the
 * method's first two local maps: item to hazard, and item tag to hazard.
 */
package com.cytavo.mixin.hbm;

import com.hbm.hazard.HazardData;
import com.hbm.hazard.HazardSystem;
import com.cytavo.hazard.CursedHazardBindings;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HazardSystem.class,remap = false)
public abstract class MixinHazardSystem {
	/**
	 * At this PUTSTATIC the maps are already filled but tagMap is not yet assigned, so whatever
	 * transform does to them comes before that store.
	 */
	@Inject(
			method = "applyDataPack",
			at = @At(
					value = "FIELD",
					target = "Lcom/hbm/hazard/HazardSystem;tagMap:Ljava/util/Map;",
					opcode = Opcodes.PUTSTATIC
			)
	)
	private static void cytavo$bindings(
			RegistryAccess registries,
			CallbackInfo ci,
			@Local(ordinal = 0) Map<Item,HazardData> items,
			@Local(ordinal = 1) Map<TagKey<Item>,HazardData> tags
	) {
		CursedHazardBindings.transform(registries,items,tags);
	}
}
