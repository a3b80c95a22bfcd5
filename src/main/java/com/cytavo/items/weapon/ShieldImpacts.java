/*
 * Decides what a cursed shield does when its blocking holder is hit directly by an entity. It
 * returns true only when a bullet-absorbing shield takes a bullet from the front, after wearing
 * the shield; fissite and pu238 shields instead punish the attacker and return false.
 */
package com.cytavo.items.weapon;

import com.hbm.entity.projectile.BulletBaseMK4Entity;
import com.hbm.entity.projectile.BulletBeamBaseEntity;
import com.hbm.entity.projectile.BulletEntity;
import com.hbm.util.ContaminationUtil;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class ShieldImpacts {

	/**
	 * Bullet entities whose type carries this tag pass through every absorbing shield kind.
	 */
	public static final TagKey<EntityType<?>> BYPASSES_MYSTICITE = TagKey.create(
			Registries.ENTITY_TYPE,
			Identifier.parse("cytavo:bypasses_mysticite_shield"));

	private ShieldImpacts() {
	}

	public static boolean intercept(ServerLevel level, Player player, DamageSource source, float amount) {
		Entity cause = source.getDirectEntity();
		if (cause == null || !player.isBlocking())
			return false;
		ItemStack stack = player.getItemBlockingWith();
		if (!(stack.getItem() instanceof CursedShieldItem shield))
			return false;
		Vec3 fromCause = player.position()
				.subtract(cause.getX(), cause.getEyeY(), cause.getZ())
				.normalize();
		Vec3 horizontal = new Vec3(fromCause.x, 0.0, fromCause.z);
		// The horizontal vector points from the cause's eye toward the player, so a negative dot
		// with the view vector means the player faces the cause; hits from behind or exactly
		// side-on return false.
		if (horizontal.dot(player.getViewVector(1.0F)) >= 0.0)
			return false;
		if (shield.kind().absorbsBullets()
				&& !cause.getType().builtInRegistryHolder().is(BYPASSES_MYSTICITE)
				&& (cause instanceof BulletEntity
				|| cause instanceof BulletBaseMK4Entity
				|| cause instanceof BulletBeamBaseEntity)) {
			// Wear is the square root of the damage, truncated and capped at max damage; a
			// 10-point bullet adds 3.
			if (stack.isDamageableItem())
				stack.setDamageValue(Math.min(
						stack.getMaxDamage(),
						stack.getDamageValue() + (int)Math.sqrt(amount)));
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.SHIELD_BLOCK,
					SoundSource.PLAYERS,
					1.0F,
					1.0F);
			return true;
		}
		if (shield.kind() == CursedShieldKind.FISSITE && cause instanceof LivingEntity living) {
			ContaminationUtil.contaminate(
					living,
					ContaminationUtil.HazardType.RADIATION,
					ContaminationUtil.ContaminationType.CREATIVE,
					70.0);
		}
		if (shield.kind() == CursedShieldKind.PU238) {
			// Any cause is ignited, but only living ones get radiation.
			cause.igniteForSeconds(5.0F);
			if (cause instanceof LivingEntity living) {
				ContaminationUtil.contaminate(
						living,
						ContaminationUtil.HazardType.RADIATION,
						ContaminationUtil.ContaminationType.CREATIVE,
						10.0);
			}
		}
		// Retaliation does not count as interception, so false is returned.
		return false;
	}
}
