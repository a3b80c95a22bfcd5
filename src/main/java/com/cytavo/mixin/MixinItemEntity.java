/*
 * Hooks into dropped item entities for four effects. Picking the item up queues sharp damage on
 * the player. An entity holding a DfcCrucifixItem is made permanently invulnerable on each tick.
 * Destroying the entity through damage triggers its endothermic container hazard once. Setting a
 * rifle stack on the server stores its GunTimers.forSave snapshot instead of the stack itself. The
 * hooks share only the entity's own item stack and one flag that guards the destroy effect.
 */
package com.cytavo.mixin;

import com.hbm.hazard.HazardEntry;
import com.hbm.hazard.HazardSystem;
import com.hbm.items.weapon.sedna.GunTimers;
import com.cytavo.hazard.CursedHazards;
import com.cytavo.hazard.CursedSharpDamage;
import com.cytavo.hazard.type.CursedEndothermicHazard;
import com.cytavo.items.machine.DfcCrucifixItem;
import com.cytavo.items.weapon.AMRifleItem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class MixinItemEntity {
	/**
	 * Set the first time the destroy effect runs, so a later discard inside hurtServer on the same
	 * entity returns at once instead of firing the hazard again.
	 */
	@Unique private boolean cytavo$endothermicDestroyed;
	/**
	 * Runs just before the inventory add call, so 1 damage is queued on each pickup attempt that
	 * reaches that call, whatever the add then returns.
	 */
	@Inject(method = "playerTouch",at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Inventory;add(Lnet/minecraft/world/item/ItemStack;)Z"))
	private void cursed$pickup(Player player,CallbackInfo callback) {
		CursedSharpDamage.queue(player,1F,List.of(((ItemEntity)(Object)this).getItem()));
	}
	@Inject(method = "tick", at = @At("HEAD"))
	private void cytavo$immune(CallbackInfo callback) {
		ItemEntity item = (ItemEntity) (Object) this;
		// Reapplied on every tick rather than once, and skipped for entities already removed.
		if (!item.isRemoved() && item.getItem().getItem() instanceof DfcCrucifixItem)
			item.setPermanentlyInvulnerable(true);
	}

	@Inject(method = "hurtServer", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/item/ItemEntity;discard()V", shift = At.Shift.AFTER))
	private void cytavo$destroyed(ServerLevel level, DamageSource damage, float amount, CallbackInfoReturnable<Boolean> callback) {
		if (cytavo$endothermicDestroyed)
			return;
		cytavo$endothermicDestroyed = true;
		ItemEntity entity = (ItemEntity) (Object) this;
		ItemStack stack = entity.getItem();
		// Only the first CONTAINER_ENDO entry acts, using the stack's summed level for that
		// hazard, centred at the entity's position raised by its eye height.
		for (HazardEntry hazard : HazardSystem.getHazardsFromStack(stack))
			if (hazard.type == CursedHazards.CONTAINER_ENDO) {
				CursedEndothermicHazard.destroyed(level,damage,entity.position().add(0,entity.getEyeHeight(),0),HazardSystem.getHazardLevelFromStack(stack,CursedHazards.CONTAINER_ENDO));
				return;
			}
	}
	@ModifyVariable(method = "setItem", at = @At("HEAD"), argsOnly = true)
	private ItemStack cytavo$snapshotFan(ItemStack stack) {
		// Client-side entities keep the stack unchanged; only server entities swap in the
		// GunTimers snapshot.
		return stack.getItem() instanceof AMRifleItem && !((ItemEntity)(Object)this).level().isClientSide() ? GunTimers.forSave(stack) : stack;
	}
}
