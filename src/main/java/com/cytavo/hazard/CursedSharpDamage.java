/*
 * Turns SHARP hazard levels on held or carried stacks into extra piercing damage that lands on a
 * later server tick. queue stores each computed hit in the entity's float queue and adds the
 * entity to its level's target set. tick empties those queues level by level. left and arrived
 * keep the level sets in step as entities leave or enter a level.
 */
package com.cytavo.hazard;

import com.hbm.hazard.HazardEntry;
import com.hbm.hazard.HazardSystem;
import com.hbm.lib.ModifiedDamageSource;
import com.cytavo.hazard.type.CursedSharpHazard;
import com.cytavo.lib.CursedHazardDamageTypes;
import com.cytavo.particle.CursedParticleEmitters;
import com.cytavo.sound.CursedSounds;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

public final class CursedSharpDamage {
	private CursedSharpDamage() {
	}

	/**
	 * Only melee hits count, because a projectile as the direct entity is not a LivingEntity. Both
	 * hands' stacks are summed.
	 */
	public static void attack(LivingEntity target, DamageSource source, float zoneStrength) {
		if (source.getDirectEntity() instanceof LivingEntity attacker)
			queue(target, zoneStrength, List.of(attacker.getItemBySlot(EquipmentSlot.MAINHAND), attacker.getItemBySlot(EquipmentSlot.OFFHAND)));
	}

	/**
	 * A player gives every inventory slot; any other entity gives its equipment slots. Empty
	 * stacks stay in the list.
	 */
	public static List<ItemStack> carried(LivingEntity entity) {
		List<ItemStack> stacks = new ArrayList<>();
		if (entity instanceof Player player)
			for (int index = 0; index < player.getInventory().getContainerSize(); index++)
				stacks.add(player.getInventory().getItem(index));
		else
			for (EquipmentSlot slot : EquipmentSlot.values())
				stacks.add(entity.getItemBySlot(slot));
		return stacks;
	}

	/// Blends the count-weighted sum of SHARP levels with the highest single
	/// SHARP level, scaled by the given base damage.
	public static float additionalDamage(float zoneStrength, List<ItemStack> carried) {
		float weight = 0;
		float maxLevel = 0;
		for (ItemStack stack : carried) {
			if (stack.isEmpty()) continue;
			for (HazardEntry hazard : HazardSystem.getHazardsFromStack(stack)) {
				if (!(hazard.type instanceof CursedSharpHazard)) continue;
				// For example, 4 items at baseLevel 50 give weight 2 and maxLevel 0.5. A
				// zoneStrength of 2 then yields 2 * (2*0.25 + 0.5*0.75) = 1.75.
				weight += (float)(hazard.baseLevel / 100.0 * stack.getCount());
				maxLevel = Math.max(maxLevel, (float)hazard.baseLevel / 100);
			}
		}
		return zoneStrength * (weight * 0.25f + maxLevel * 0.75f);
	}

	public static void queue(LivingEntity target, float zoneStrength, List<ItemStack> carried) {
		float attackDamage = additionalDamage(zoneStrength, carried);
		// !(x > 0) also rejects NaN. Client-side levels queue nothing.
		if (!(attackDamage > 0) || !(target.level() instanceof ServerLevel level)) return;
		// Each call appends its own hit, so several hits in one tick all land later.
		target.cursed$sharpHits().add(attackDamage);
		level.cytavo$sharpTargets().add(target);
	}

	public static void left(LivingEntity target, Entity.RemovalReason reason) {
		FloatArrayList queue = target.cursed$sharpHits();
		// With nothing queued there is nothing to unregister.
		if (queue.isEmpty()) return;
		((ServerLevel)target.level()).cytavo$sharpTargets().remove(target);
		/// Queued hits are kept across dimension changes; any other removal clears them.
		if (reason != Entity.RemovalReason.CHANGED_DIMENSION) queue.clear();
	}

	public static void arrived(ServerLevel level, LivingEntity target) {
		// Re-registers an entity that carried queued hits across a dimension change.
		if (!target.cursed$sharpHits().isEmpty()) level.cytavo$sharpTargets().add(target);
	}

	public static void tick(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			ReferenceLinkedOpenHashSet<LivingEntity> targets = level.cytavo$sharpTargets();
			if (targets.isEmpty()) continue;
			/// Entities frozen by the tick rate manager stay queued; all others take
			/// every hit queued at the start of this pass.
			for (LivingEntity target : targets.toArray(LivingEntity[]::new)) {
				if (!targets.remove(target)) continue;
				if (level.tickRateManager().isEntityFrozen(target)) {
					// Re-adding puts the entity at the end of the linked set, and the snapshot
					// keeps it from being revisited this pass.
					targets.add(target); continue;
				}
				FloatArrayList hits = target.cursed$sharpHits();
				// count caps the drain at the hits present now, so hits queued by this damage wait
				// for the next tick. The isEmpty check stops the loop if left clears the queue
				// mid-loop.
				for (int count = hits.size(); count > 0 && !hits.isEmpty(); count--) {
					float nextHit = hits.removeFloat(0);
					// Sounds and particles play only when hurtServer reports the damage as
					// applied.
					if (target.hurtServer(level, ModifiedDamageSource.bypassingCooldown(CursedHazardDamageTypes.pointed(level)), nextHit)) {
						// Pitch falls between 0.9 and 1.1.
						level.playSound(null, target.blockPosition(), (SoundEvent) CursedSounds.BLOOD_SPLAT.get(), SoundSource.MASTER, 0.25f, level.getRandom().nextFloat() * 0.2f + 0.9f);
						level.playSound(null, target.blockPosition(), (SoundEvent) CursedSounds.POINTED.get(), SoundSource.MASTER, 0.25f, level.getRandom().nextFloat() * 0.2f + 0.9f);
						// Spawns 2 to 5 redstone-block particles.
						CursedParticleEmitters.sweat(level, target, Blocks.REDSTONE_BLOCK.defaultBlockState(), level.getRandom().nextInt(4) + 2);
					}
				}
			}
		}
	}
}
