/*
 * Defines an advancement criterion whose data names a kind by its serialized string, with an
 * optional player predicate. Calling trigger with a kind fires every listening criterion of that
 * same kind for the player.
 */
package com.cytavo.blockentity.machine.pwr;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;

/// Advancement trigger for PWR events, matched by kind.
public final class PWREventTrigger extends SimpleCriterionTrigger<PWREventTrigger.Instance> {
	public enum Kind implements StringRepresentable {
		/**
		 * Advancement files put these serialized names in the kind field, so renaming one breaks
		 * any file that uses it.
		 */
		OPEN("openpwr"),
		PWR_BLOWOUT("nukepwr"),
		BWR_BLOWOUT("nukebwr"),
		DIGAMMA_FUEL("dgomega");

		private final String name;
		public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

		Kind(String name) { this.name = name; }

		@Override
		public String getSerializedName() { return name; }
	}

	public record Instance(Optional<ContextAwarePredicate> player, Kind kind) implements SimpleInstance {
		public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
			Kind.CODEC.fieldOf("kind").forGetter(Instance::kind)
		).apply(instance, Instance::new));
	}

	@Override
	public Codec<Instance> codec() { return Instance.CODEC; }

	public void trigger(ServerPlayer player, Kind kind) {
		// Enum constants are singletons, so == gives an exact kind match.
		trigger(player, instance -> instance.kind == kind);
	}
}
