/*
 * Hooks GunTimers.forSave so that the stack it returns is passed through AMRifleTicks.forSave,
 * which may adjust or replace it before it is saved.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.weapon.sedna.GunTimers;
import com.cytavo.items.weapon.AMRifleTicks;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(GunTimers.class)
public abstract class MixinGunTimers {
	/**
	 * The second parameter captures forSave's own argument, so the hook sees both the produced
	 * stack and the stack it came from.
	 */
	@ModifyReturnValue(method = "forSave",at = @At("RETURN"))
	private static ItemStack cytavo$saveCounters(ItemStack stored,ItemStack source) { return AMRifleTicks.forSave(stored,source); }
}
