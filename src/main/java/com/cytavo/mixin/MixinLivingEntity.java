/*
 * Gives living entities three deferred-hazard lists and tracks sharp impacts. At the head of
 * actuallyHurt, the recorded impact is reset to zero; the amount passed to recordDamage is then
 * recorded. A knockback in the same game tick from the same source object queues that amount as
 * sharp damage against carried items, and fall damage queues its amount directly. Accepted
 * hurtServer calls on non-players go to CursedSharpDamage.attack. Removal, effect removal, fire
 * damage and base ticks each call their hazard handlers.
 */
package com.cytavo.mixin;

import com.cytavo.hazard.CursedDeferredHazards;
import com.cytavo.hazard.CursedSharpDamage;
import com.cytavo.hazard.CursedSharpImpact;
import com.cytavo.items.food.CursedFluidBottles;
import com.cytavo.lib.CursedHazardDamageTypes;
import com.cytavo.potion.CursedSkinDamage;
import com.cytavo.world.gen.sellacity.SellacityRain;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntity implements CursedSharpImpact, CursedDeferredHazards {
	/**
	 * Final lists, exposed through the interface accessors, so handlers always get the same
	 * objects for this entity.
	 */
	@Unique private final FloatArrayList cursed$sharpHits = new FloatArrayList(0);
	@Unique private final IntArrayList cursed$skinRecoveries = new IntArrayList(0);
	@Unique private final IntArrayList cursed$retches = new IntArrayList(0);
	/**
	 * Last recorded impact amount, game tick and source; a knockback compares its own source and
	 * tick against them.
	 */
	@Unique private float cursed$sharpImpact;
	@Unique private long cursed$sharpImpactTick;
	@Unique private @Nullable DamageSource cursed$sharpImpactSource;

	@Override
	public final FloatArrayList cursed$sharpHits() {
		return cursed$sharpHits;
	}

	@Override
	public final IntArrayList cursed$skinRecoveries() {
		return cursed$skinRecoveries;
	}

	@Override
	public final IntArrayList cursed$retches() {
		return cursed$retches;
	}

	@Inject(method = "onRemoval", at = @At("TAIL"))
	private void cursed$leaveDeferredHazards(Entity.RemovalReason reason, CallbackInfo callback) {
		LivingEntity entity = (LivingEntity)(Object)this;
		CursedSharpDamage.left(entity, reason);
		CursedSkinDamage.left(entity, reason);
		CursedFluidBottles.left(entity, reason);
	}

	@Override
	public final void cursed$recordSharpImpact(DamageSource source, float amount) {
		// Overwrites any earlier record, so only the latest hit can match a knockback.
		cursed$sharpImpact = amount;
		cursed$sharpImpactSource = source;
		cursed$sharpImpactTick = ((LivingEntity)(Object)this).level().getGameTime();
	}

	@WrapMethod(method = "hurtServer")
	private boolean cursed$attack(ServerLevel level, DamageSource source, float damage, Operation<Boolean> operation) {
		// Wraps the whole method, so attack runs only after the original call returned true, and
		// never for players.
		boolean accepted = operation.call(level, source, damage);
		LivingEntity entity = (LivingEntity)(Object)this;
		if (accepted && !(entity instanceof Player))
			CursedSharpDamage.attack(entity, source, damage);
		return accepted;
	}

	@Inject(method = {"actuallyHurt"}, at = @At("HEAD"))
	private void cursed$resetDamage(ServerLevel level, DamageSource source, float amount, CallbackInfo callback) {
		// Pointed damage never touches the record, so it can never turn into a sharp impact.
		if (!source.is(CursedHazardDamageTypes.POINTED))
			cursed$recordSharpImpact(source, 0F);
	}

	@ModifyArg(method = {"actuallyHurt"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/world/damagesource/CombatTracker;recordDamage(Lnet/minecraft/world/damagesource/DamageSource;F)V"), index = 1)
	private float cursed$actualDamage(float damageAmount, @Local(argsOnly = true) DamageSource source) {
		if (!source.is(CursedHazardDamageTypes.POINTED))
			cursed$recordSharpImpact(source, damageAmount);
		if (source.is(DamageTypes.FALL)) {
			LivingEntity entity = (LivingEntity)(Object)this;
			CursedSharpDamage.queue(entity, damageAmount, CursedSharpDamage.carried(entity));
		}
		return damageAmount;
	}

	@Inject(method = {"knockback(DDDLnet/minecraft/world/damagesource/DamageSource;FZ)V"}, at = @At("HEAD"))
	private void cursed$knockback(double strength, double deltaX, double deltaZ, DamageSource source, float ratio, boolean powerAttack, CallbackInfo callback) {
		// Only knockback from the hit recorded during this tick counts as a sharp impact
		if (strength > 0D && ratio > 0F && source == cursed$sharpImpactSource
			&& ((LivingEntity)(Object)this).level().getGameTime() == cursed$sharpImpactTick
			&& !source.is(CursedHazardDamageTypes.POINTED)) {
			// A hit of 6 at tick 100, then a knockback at tick 100 with the same source instance,
			// queues 6; a knockback at tick 101, or one with a different source object, queues
			// nothing.
			LivingEntity entity = (LivingEntity)(Object)this;
			CursedSharpDamage.queue(entity, cursed$sharpImpact, CursedSharpDamage.carried(entity));
		}
	}

	@Inject(method = "actuallyHurt", at = @At("TAIL"))
	private void cursed$fireSkinDamage(ServerLevel level, DamageSource source, float amount, CallbackInfo callback) {
		LivingEntity entity = (LivingEntity) (Object) this;
		// Skipped when the entity is invulnerable to this source.
		if (!entity.isInvulnerableTo(level, source))
			CursedSkinDamage.fireDamage(entity, source);
	}

	@Inject(method = "onEffectsRemoved", at = @At("TAIL"))
	private void cursed$recoverSkin(Collection<MobEffectInstance> removed, CallbackInfo callback) {
		LivingEntity entity = (LivingEntity) (Object) this;
		// CursedSkinDamage.removed is called once for each removed effect.
		for (MobEffectInstance effect : removed)
			CursedSkinDamage.removed(entity, effect);
	}

	@Inject(method = "baseTick", at = @At("TAIL"))
	private void cytavo$acidRain(CallbackInfo callback) {
		// Called at the end of every base tick of each living entity.
		SellacityRain.tick((LivingEntity)(Object)this);
	}
}
