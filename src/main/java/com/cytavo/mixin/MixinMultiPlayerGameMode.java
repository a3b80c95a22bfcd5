/*
 * Before the client game mode handles a creative-mode add or drop, a rifle stack is replaced by
 * its GunTimers.forSave snapshot, the same swap that server-side dropped item entities make when
 * their stack is set. Other stacks pass through unchanged.
 */
package com.cytavo.mixin;

import com.hbm.items.weapon.sedna.GunTimers;
import com.cytavo.items.weapon.AMRifleItem;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MultiPlayerGameMode.class)
public abstract class MixinMultiPlayerGameMode {
	@ModifyVariable(method = { "handleCreativeModeItemAdd", "handleCreativeModeItemDrop" }, at = @At("HEAD"), argsOnly = true)
	private ItemStack cytavo$snapshotCreativeAction(ItemStack stack) {
		return stack.getItem() instanceof AMRifleItem ? GunTimers.forSave(stack) : stack;
	}
}
