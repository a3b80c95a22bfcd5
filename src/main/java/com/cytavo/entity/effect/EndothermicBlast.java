/*
 * Explosion entity that discards itself on the server wherever CursedExplosionData disallows
 * destruction. It tracks the lowest Y any of its rays removed, keeps that value across saves, and
 * hands it to its fallout. Each rayUpdated call folds one ray's lowest removal into the field.
 * createFallout then builds an EndothermicFalloutRain whose flood height sits a radius-dependent
 * margin above that floor. affectEntities damages, ignites and pushes entities within the radius
 * that have a clear line from the centre to their eyes, and turns living ones that die into ash
 * particles with a sound.
 */
package com.cytavo.entity.effect;

import com.hbm.entity.effect.FalloutRainEntity;
import com.hbm.entity.grenade.GrenadeUniversalEntity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.entity.projectile.B92BeamEntity;
import com.hbm.entity.projectile.BulletBaseMK4Entity;
import com.hbm.interfaces.ExplosionRay;
import com.hbm.lib.ModifiedDamageSource;
import com.hbm.sound.ModSounds;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.entity.CursedEntities;
import com.cytavo.explosion.EndothermicRay;
import com.cytavo.lib.EndothermicDamageTypes;
import com.cytavo.packet.EndothermicAshes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EndothermicBlast extends NukeExplosionMK5Entity {
	/**
	 * Integer.MAX_VALUE means no ray has reported a removal yet; it is also the default when a
	 * save lacks the key.
	 */
	private int lowestRemovalY = Integer.MAX_VALUE;

	public EndothermicBlast(EntityType<? extends EndothermicBlast> type,Level level) {
		super(type,level);
	}

	@Override
	public void tick() {
		// Checked before every server tick, so a blast already in the world is removed once
		// destruction becomes disallowed.
		if (!level().isClientSide() && !CursedExplosionData.allowsDestruction(level())) {
			discard();
			return;
		}
		super.tick();
	}

	@Override
	public void rayUpdated(ExplosionRay ray) {
		// Every ray passed here must be an EndothermicRay, or the cast throws ClassCastException.
		lowestRemovalY = Math.min(lowestRemovalY,((EndothermicRay)(Object)ray).lowestRemovalY());
	}

	@Override
	public FalloutRainEntity createFallout(int scale) {
		EndothermicFalloutRain rain = new EndothermicFalloutRain(
				CursedEntities.ENTITY_ENDOTHERMIC_FALLOUT_RAIN.get(),level());
		rain.setScale(scale);
		rain.setPos(getX(),getY(),getZ());
		if (lowestRemovalY != Integer.MAX_VALUE) {
			// Flood margin is radius^0.65 / 2.5, rounded; e.g. radius 100 gives about 19.95 / 2.5
			// = 7.98, so the flood height is lowestRemovalY + 9. Without a reported removal the
			// rain keeps its own default.
			double raw = Math.pow(getRadius(), 0.65) / 2.5;
			int longueur = (int) Math.round(raw);
			rain.floodHeight(lowestRemovalY+1+longueur);
		}
		return rain;
	}

	@Override
	public void affectEntities() {
		damage((ServerLevel)level(),position(),getRadius());
	}
	static void damage(ServerLevel level,Vec3 center,double radius) {
		DamageSource damage = EndothermicDamageTypes.source(level);
		// The query box reaches 2*radius on each side, but only entities whose position lies
		// within radius of the centre are affected.
		AABB area = new AABB(center, center).inflate(radius*2);
		for(Entity entity : level.getEntities(null,area)) {
			double distance = Math.sqrt(entity.distanceToSqr(center));
			if (distance > radius)
				continue;
			if (exempt(entity))
				continue;
			Vec3 targeted = entity.position().add(0, entity.getEyeHeight(), 0);

			// Any block collider between the centre and the eye point shields the entity; fluids
			// don't.
			HitResult result = level.clip(new ClipContext(center, targeted, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
			if (result.getType() != HitResult.Type.MISS)
				continue;

			boolean knockback = true;
			// Damage falls linearly from 250 at the centre to 0 at the edge; e.g. radius 100 and
			// distance 60 gives 100.
			float actualDamage = (float) (250.0 * (radius-distance) / radius);
			if (entity instanceof LivingEntity living && living.isAlive()) {
				DamageSource entityDamage = ModifiedDamageSource.of(damage,true,0,100,0);
				// A living entity is pushed only if hurtServer reports the hit landed; other
				// entities are always pushed.
				knockback = living.hurtServer(level, entityDamage, actualDamage);
				if (!living.isAlive())
					pulverize(level,living);
			} else {
				entity.hurtServer(level, damage, actualDamage);
			}
			entity.igniteForSeconds(5);

			if (knockback) {
				// Adds a push of length 0.2 along the line from the centre to the eye point to the
				// current velocity.
				Vec3 direction = targeted.subtract(center).normalize();
				Vec3 currentVelocity = entity.getDeltaMovement();
				direction = direction.scale(0.2);
				entity.setDeltaMovement(currentVelocity.add(direction));
			}
		}
	}
	private static boolean exempt(Entity entity) {
		if (entity instanceof Ocelot)
			return true;
		if (entity instanceof B92BeamEntity)
			return true;
		if (entity instanceof BulletBaseMK4Entity)
			return true;
		if (entity instanceof GrenadeUniversalEntity)
			return true;
		return false;
	}
	private static void pulverize(ServerLevel level,LivingEntity entity) {
		float hitbox = entity.getBbWidth() * entity.getBbHeight() * entity.getBbWidth();
		// Particle count is width² × height × 25, clamped to 5..50; e.g. a 0.6 by 1.8 body gives
		// 0.648 × 25 = 16.
		int particles = Math.clamp((int)(hitbox * 25),5,50);
		EndothermicAshes.pulverize(level,entity,particles,0.25f);
		level.playSound(null,entity.getX(),entity.getY(),entity.getZ(),ModSounds.DISINTEGRATION.get(), SoundSource.PLAYERS,2F,0.9F + entity.getRandom().nextFloat() * 0.2F);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput in) {
		super.readAdditionalSaveData(in);
		// Missing key falls back to the sentinel, so an old save creates fallout without flooding.
		lowestRemovalY = in.getIntOr("lowest_removal_y",Integer.MAX_VALUE);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {
		super.addAdditionalSaveData(out);
		out.putInt("lowest_removal_y",lowestRemovalY);
	}
}
