/*
 * Lets the launch platform fire CustomNukeMissileItem. defineProjectiles gains a binding from that
 * item to CustomNukeMissileEntity.LAUNCHER, and launchTransaction is hooked twice at the factory's
 * create call. The first hook reads the warhead from slot 0 and aborts with MISSING_COMPONENT when
 * its conventional yield is zero or less. The second hook passes that same warhead into the
 * created missile through a shared local, so the two hooks rely on running in that order within
 * one call.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.ordnance.launch.LaunchPlatformBlockEntity;
import com.hbm.entity.missile.Missile;
import com.hbm.explosion.assembly.ChargeYield;
import com.hbm.interfaces.TriggerResult;
import com.cytavo.entity.missile.CustomNukeMissileEntity;
import com.cytavo.items.CursedItems;
import com.cytavo.items.weapon.CustomNukeMissileItem;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LaunchPlatformBlockEntity.class,remap = false)
public abstract class MixinPoweredLaunchPlatform {
	/**
	 * The method and call descriptors are spelled out once, so both injections hit exactly the
	 * same launch method and the same create call.
	 */
	@Unique
	private static final String LAUNCH = "launchTransaction(IILnet/minecraft/world/entity/Entity;)Lcom/hbm/interfaces/TriggerResult;";
	@Unique
	private static final String CREATE = "Lcom/hbm/blockentity/ordnance/launch/LaunchPlatformBlockEntity$ProjectileFactory;create(Lnet/minecraft/world/level/Level;)Lcom/hbm/entity/missile/Missile;";

	@Inject(method = "defineProjectiles",at = @At("RETURN"))
	private static void cytavo$customNuke(Map<Item,LaunchPlatformBlockEntity.ProjectileFactory> bindings,CallbackInfo callback) {
		// Runs after defineProjectiles has filled the map, so this put replaces any binding that
		// already exists for the same item.
		bindings.put(CursedItems.MISSILE_CUSTOMNUKE.get(),CustomNukeMissileEntity.LAUNCHER);
	}

	/**
	 * Runs just before the projectile factory creates the missile, and only acts when slot 0 holds
	 * a CustomNukeMissileItem. The warhead goes into a shared local so cytavo$arm sees the same
	 * value in this call.
	 */
	@Inject(method = LAUNCH,at = @At(value = "INVOKE",target = CREATE),cancellable = true)
	private void cytavo$refuseUnarmed(int targetX, int targetZ, @Nullable Entity tracking, CallbackInfoReturnable<TriggerResult> callback, @Share("warhead")LocalRef<ChargeYield> warhead) {
		ItemStack stack = ((LaunchPlatformBlockEntity)(Object)this).getItem(0);
		if (!(stack.getItem() instanceof CustomNukeMissileItem))
			return;
		warhead.set(CustomNukeMissileItem.warhead(stack));
		// A warhead with a conventional yield of 0 refuses launch. Setting the return value on a
		// cancellable inject ends launchTransaction before create runs.
		if (warhead.get().conventional() <= 0F)
			callback.setReturnValue(TriggerResult.MISSING_COMPONENT);
	}

	/**
	 * Reads the warhead that cytavo$refuseUnarmed stored during this same launch call.
	 */
	@ModifyExpressionValue(method = LAUNCH,at = @At(value = "INVOKE",target = CREATE))
	private Missile cytavo$arm(Missile missile,@Share("warhead")LocalRef<ChargeYield> warhead) {
		// Only a CustomNukeMissileEntity is armed. When slot 0 held another item, the shared
		// warhead was never set and stays null.
		if (missile instanceof CustomNukeMissileEntity custom)
			custom.arm(warhead.get());
		return missile;
	}
}
