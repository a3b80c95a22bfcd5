/*
 * Registers two harmful mob effects through the registrar and hands out holders for them. register
 * has an empty body; calling it loads the class, so the FRIGID and OVERDOSE registrations run. The
 * holder accessors call get on the handles, so they need the effects to be registered first.
 */
package com.cytavo.potion;

import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Registers the frigid and overdose mob effects and exposes lazily resolved holders for them. */
public final class CursedEffects {
	private CursedEffects() {}

	public static final RegistryHandle<MobEffect> FRIGID = Registrar.registerMobEffect(
			"cytavo:frigid", Frigid::new);
	public static final RegistryHandle<MobEffect> OVERDOSE = Registrar.registerMobEffect(
			"cytavo:overdose", Overdose::new);

	public static void register() {}

	// Cached holders, resolved on first access.
	private static Holder<MobEffect> frigid;
	private static Holder<MobEffect> overdose;

	private static final class Frigid extends MobEffect {
		private Frigid() {
			// The second argument is the effect colour.
			super(MobEffectCategory.HARMFUL, 0xFFFFFF);
			// -15% movement and attack speed.
			this.addAttributeModifier(
					Attributes.MOVEMENT_SPEED,
					Identifier.parse("cytavo:frigid_movement"),
					-0.15,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
			// ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount), so an attack speed of
			// 4.0 becomes 3.4.
			this.addAttributeModifier(
					Attributes.ATTACK_SPEED,
					Identifier.parse("cytavo:frigid_attack"),
					-0.15,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		}

		// Shows vanilla's slowness name.
		@Override public String getDescriptionId() {
			return MobEffects.SLOWNESS.value().getDescriptionId();
		}
	}

	private static final class Overdose extends MobEffect {
		private Overdose() { super(MobEffectCategory.HARMFUL, 0x692681); }
		/**
		 * Returns a fixed translation key instead of one built from the registry name.
		 */
		@Override public String getDescriptionId() { return "potion.overdose"; }
	}

	public static Holder<MobEffect> frigid() {
		// The first call wraps the registered effect, and later calls return the cached holder.
		if (frigid == null)
			frigid = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(FRIGID.get());
		return frigid;
	}

	public static Holder<MobEffect> overdose() {
		// Caches the holder the same way as frigid().
		if (overdose == null)
			overdose = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(OVERDOSE.get());
		return overdose;
	}
}
