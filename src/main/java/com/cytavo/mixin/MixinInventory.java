/*
 * Before an inventory slot or the selected item is replaced, passes the outgoing stack and its
 * replacement to AMRifleTicks.transferView, so the AM rifle view moves from the old stack to the
 * new one.
 */
package com.cytavo.mixin;

import com.cytavo.items.weapon.AMRifleTicks;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hand the AM rifle view over to the replacing stack on slot replacement and selected-item changes. */
@Mixin(Inventory.class)
public abstract class MixinInventory {

	@Inject(method = "setItem", at = @At("HEAD"))
	private void cytavo$replaceSlot(int slot, ItemStack replacement, CallbackInfo callback) {
		// At HEAD the slot still holds the old stack, so getItem(slot) reads the stack being
		// replaced.
		AMRifleTicks.transferView(((Inventory) (Object) this).getItem(slot), replacement);
	}

	@Inject(method = "setSelectedItem", at = @At("HEAD"))
	private void cytavo$replaceSelected(ItemStack replacement, CallbackInfoReturnable<ItemStack> callback) {
		// Likewise, getSelectedItem() still returns the outgoing selected stack at this point.
		AMRifleTicks.transferView(((Inventory) (Object) this).getSelectedItem(), replacement);
	}
}
