/*
 * After HBM's NtmContracts.registerAll finishes, the same block handle list is handed to
 * CursedContract.registerAll.
 */
package com.cytavo.mixin.hbm;

import com.hbm.capability.NtmContracts;
import com.hbm.registration.RegistryHandle;
import com.cytavo.capability.CursedContract;

import java.util.List;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Registers the addon contracts with the same block handle list after the stock ones.
 */
@Mixin(value = NtmContracts.class,remap = false)
public abstract class MixinNtmContracts {

	@Inject(method = "registerAll",at = @At("TAIL"))
	private static void cytavo$registerAddonContracts(List<RegistryHandle<? extends Block>> handles,CallbackInfo ci) {
		// Receives the very list instance the stock method was given, unfiltered.
		CursedContract.registerAll(handles);
	}
}
