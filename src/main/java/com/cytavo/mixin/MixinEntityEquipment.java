package com.cytavo.mixin;

import com.cytavo.items.weapon.AMRifleTicks;

import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hand the AM rifle view of the stack in a slot over to the stack replacing it. */
@Mixin(EntityEquipment.class)
public abstract class MixinEntityEquipment {

	/**
	 * At HEAD the slot still holds the outgoing stack, so get(slot) reads the old stack before set
	 * overwrites it.
	 */
	@Inject(method = "set", at = @At("HEAD"))
	private void cytavo$replaceEquipment(EquipmentSlot slot, ItemStack replacement, CallbackInfoReturnable<ItemStack> callback) {
		AMRifleTicks.transferView(((EntityEquipment) (Object) this).get(slot), replacement);
	}
}
