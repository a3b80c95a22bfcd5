/*
 * Picks the mob effect icon for the skin damage effect by amplifier: amplifiers 0 and 1 get their
 * own icons, and 2 or higher share the last one. Any other effect keeps its original icon.
 */
package com.cytavo.client;

import com.cytavo.potion.CursedSkinDamage;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;

public final class CursedSkinIcons {
	private static final Identifier[] ICONS = {
			Identifier.parse("cytavo:mob_effect/skindamage_0"),
			Identifier.parse("cytavo:mob_effect/skindamage_1"),
			Identifier.parse("cytavo:mob_effect/skindamage_2")
	};
	private CursedSkinIcons() {}

	public static Identifier select(MobEffectInstance instance, Identifier original) {
		return instance.getEffect().value() == CursedSkinDamage.EFFECT.get() ? ICONS[Math.min(instance.getAmplifier(), 2)] : original;
	}
}
