/*
 * Hooks entity removal to report to AdvisorLoss when a dropped advisor item whose owner is a
 * server player is destroyed.
 */
package com.cytavo.mixin;

import com.cytavo.items.CursedItems;
import com.cytavo.items.special.AdvisorLoss;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Report the loss to its owner when a dropped advisor item entity is destroyed. */
@Mixin(Entity.class)
public abstract class MixinEntity {

	@Inject(method = "setRemoved", at = @At("HEAD"))
	private void advisor$lost(Entity.RemovalReason reason, CallbackInfo callback) {
		Object self = this;

		// The hook runs at HEAD, so isRemoved() is still false on the first removal, and a
		// repeated setRemoved is not reported twice. shouldDestroy() skips removals that do not
		// destroy the entity, and owners that are not ServerPlayer are ignored.
		if (self instanceof ItemEntity item && !item.isRemoved() && reason.shouldDestroy() && !item.getItem().isEmpty() && item.getItem().is((Item) CursedItems.ADVISOR.get()) && item.getOwner() instanceof ServerPlayer player)
			AdvisorLoss.lost(player);
	}
}
