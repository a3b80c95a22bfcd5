/*
 * hurtSkin and fireDamage raise the effect and getSkinDamage reads it back, while removed, tick,
 * left and arrived carry out the healing. Each entity keeps an int queue of grades waiting to be
 * applied, and each server level keeps a set of entities with a non-empty queue. removed fills
 * both, tick drains them once per server tick, and left and arrived move the set entry when an
 * entity changes level, so a queue survives a dimension change.
 */
package com.cytavo.potion;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;
import com.cytavo.hazard.CursedAdvisorWarnings;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceLinkedOpenHashSet;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Skin damage in three grades, carried as a mob effect whose amplifier is the grade minus one.
 * Burns and beta radiation raise it; damaged skin lets alpha radiation in. When the effect runs
 * out (or is cleared) the skin heals one grade at a time: the next lower grade is queued and put
 * back at the head of the next server tick, outside the entity's own effect ticking.
 */
public final class CursedSkinDamage {
	/** The mob effect; amplifiers 0, 1 and 2 are grades 1, 2 and 3. */
	public static final RegistryHandle<MobEffect> EFFECT = Registrar.registerMobEffect(
			"cytavo:skindamage", SkinDamage::new);
	/** Ticks each grade lasts before it heals to the one below: two minutes. */
	private static final int DURATION = 2400;
	/** The highest grade. */
	private static final int WORST = 3;

	/**
	 * Filled on the first call to effect().
	 */
	private static Holder<MobEffect> holder;

	private CursedSkinDamage() {}

	/**
	 * Empty on purpose: calling it loads the class, so the effect registration runs.
	 */
	public static void register() {}

	private static Holder<MobEffect> effect() {
		if (holder == null)
			holder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(EFFECT.get());
		return holder;
	}

	/** The current grade, 0 for healthy skin. */
	public static int getSkinDamage(LivingEntity entity) {
		// Amplifier 0 reads as grade 1; no effect reads as 0.
		MobEffectInstance instance = entity.getEffect(effect());
		return instance == null ? 0 : instance.getAmplifier() + 1;
	}

	/**
	 * Raises the skin damage to the given grade (1 to 3) and restarts its healing time. A worse
	 * grade already present is kept. A player is warned by the advisor at grades 2 and 3.
	 */
	public static void hurtSkin(LivingEntity entity, int grade) {
		int current = getSkinDamage(entity);
		// An equal grade passes, so hitting the same grade again still restarts the duration.
		if (current > grade) return;
		// Grades above 3 are capped: a grade of 5 applies as 3, amplifier 2.
		int applied = Math.min(grade, WORST);
		entity.addEffect(new MobEffectInstance(effect(), DURATION, applied - 1));
		// Hazard warning 1 is skin damage 2, warning 2 is skin damage 3.
		if (applied >= 2 && entity instanceof ServerPlayer player)
			CursedAdvisorWarnings.emit(player, applied - 1);
	}

	/** A burn the entity took damages its skin to at least grade 1. */
	public static void fireDamage(LivingEntity entity, DamageSource source) {
		// Only server-side entities, and only damage types tagged as fire.
		if (source.is(DamageTypeTags.IS_FIRE) && entity.level() instanceof ServerLevel)
			hurtSkin(entity, 1);
	}

	/**
	 * An ended skin effect heals one grade: grade 1 leaves healthy skin, a higher grade queues the
	 * grade below it. The queued grade is applied in tick.
	 */
	public static void removed(LivingEntity entity, MobEffectInstance effect) {
		// Amplifier 0 (grade 1) just ends the damage, and other effects are ignored.
		if (effect.getEffect().value() != EFFECT.get() || effect.getAmplifier() <= 0) return;
		if (!(entity.level() instanceof ServerLevel level)) return;
		// The old amplifier equals the next lower grade: amplifier 2 (grade 3) queues grade 2.
		entity.cursed$skinRecoveries().add(effect.getAmplifier());
		// The level's set holds each entity once, while its queue can hold several grades from the
		// same tick.
		level.cytavo$skinRecoveries().add(entity);
	}

	public static void left(LivingEntity entity, Entity.RemovalReason reason) {
		// An empty queue means the entity is in no level's set, so there is nothing to move.
		IntArrayList queue = entity.cursed$skinRecoveries();
		if (queue.isEmpty()) return;
		((ServerLevel)entity.level()).cytavo$skinRecoveries().remove(entity);
		// Queued recoveries survive a dimension change; any other removal drops them.
		if (reason != Entity.RemovalReason.CHANGED_DIMENSION) queue.clear();
	}

	public static void arrived(ServerLevel level, LivingEntity entity) {
		// Re-registers an entity that arrives with queued grades, such as one kept through a
		// dimension change, with its new level.
		if (!entity.cursed$skinRecoveries().isEmpty()) level.cytavo$skinRecoveries().add(entity);
	}

	public static void tick(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			ReferenceLinkedOpenHashSet<LivingEntity> targets = level.cytavo$skinRecoveries();
			if (targets.isEmpty()) continue;
			// Iterates over a copy, so targets can be removed and re-added during the loop.
			for (LivingEntity target : targets.toArray(LivingEntity[]::new)) {
				// Skips any target that is no longer in the set when its turn comes.
				if (!targets.remove(target)) continue;
				// Entities frozen by the tick rate manager keep their queue.
				if (level.tickRateManager().isEntityFrozen(target)) {
					targets.add(target);
					continue;
				}
				IntArrayList queue = target.cursed$skinRecoveries();
				// Several recoveries queued in one tick leave the worst of them.
				int grade = 0;
				// Queued grades 1 and 2 apply grade 2.
				for (int i = 0; i < queue.size(); i++) grade = Math.max(grade, queue.getInt(i));
				queue.clear();
				// A grade raised again in the meantime is not lowered.
				if (grade > 0 && getSkinDamage(target) < grade)
					target.addEffect(new MobEffectInstance(effect(), DURATION, grade - 1));
			}
		}
	}

	/**
	 * Has no tick behaviour of its own; healing runs through removed and tick.
	 */
	private static final class SkinDamage extends MobEffect {
		private SkinDamage() {
			// Harmful, in a burnt red.
			super(MobEffectCategory.HARMFUL, 0xB5413A);
		}
	}
}
