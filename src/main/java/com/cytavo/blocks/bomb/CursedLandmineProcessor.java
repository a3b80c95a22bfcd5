package com.cytavo.blocks.bomb;

import com.hbm.explosion.vanillant.ComposableExplosion;
import com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor;
import com.hbm.items.weapon.sedna.factory.ConfettiUtil;
import com.hbm.lib.ModifiedDamageSource;
import com.cytavo.lib.LandmineDamageTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/// Entity damage for a cursed landmine's blast. Player-placed mines hit with
/// a fixed, overwhelming peak and their own damage type; other mines deal a
/// reduced share of the scaled damage.
public final class CursedLandmineProcessor extends WeaponExplosionEntityProcessor {
	private final boolean playerPlaced;

	public CursedLandmineProcessor(double nodeDistance, float damage, boolean playerPlaced) {
		// Player-placed mines ignore damage and use 600000; others take 4.5 times it, e.g. 10 ->
		// 45.
		super(nodeDistance, playerPlaced ? 600000F : damage * 4.5F);
		this.playerPlaced = playerPlaced;
	}

	@Override
	public void attack(Entity entity, ComposableExplosion composableExplosion, float damage) {
		if (!entity.isAlive()) return;
		if (!playerPlaced) {
			// After halving, values from 11 to 22 drop to 11: 40 -> 20 -> 11, while 45 -> 22.5
			// stays.
			damage *= 0.5F;
			// Weak hits are capped at 11.
			if (damage <= 22F) damage = Math.min(damage, 11F);
		}
		DamageSource source = new DamageSource(composableExplosion.level().registryAccess()
			.lookupOrThrow(Registries.DAMAGE_TYPE)
			.getOrThrow(playerPlaced ? LandmineDamageTypes.PLAYER_MINE : LandmineDamageTypes.MINE));
		// Non-living entities take the plain source, and only on a server level.
		if (entity instanceof LivingEntity living) {
			living.hurtServer(composableExplosion.level(),
				ModifiedDamageSource.of(source, true, 0D, super.pierceThreshold(), super.pierceResistance()), damage);
			// Confetti only when this hit left the entity dead.
			if (!living.isAlive()) ConfettiUtil.decideConfetti(living, source);
		} else if (composableExplosion.level() instanceof ServerLevel level) entity.hurtServer(level, source, damage);
	}
}
