/*
 * Defines an advancement criterion whose only condition is an optional player predicate. Its codec
 * reads that predicate from the "player" key, and trigger(player) asks the base trigger to fire
 * every matching instance for that player.
 */
package com.cytavo.blockentity.machine.apr;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/// Advancement trigger for witnessing an APR failure. It has no conditions of its own.
public final class APRFailureTrigger extends SimpleCriterionTrigger<APRFailureTrigger.Instance> {
	/**
	 * The player condition may be absent.
	 */
	public record Instance(Optional<ContextAwarePredicate> player) implements SimpleInstance {
		/**
		 * A missing "player" key decodes as Optional.empty(), so a criterion without it matches
		 * any player.
		 */
		public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player)
		).apply(instance, Instance::new));
	}

	@Override
	public Codec<Instance> codec() { return Instance.CODEC; }

	/**
	 * Fires every criterion of the player; the player condition is checked by the base trigger.
	 */
	public void trigger(ServerPlayer player) {
		trigger(player, instance -> true);
	}
}
