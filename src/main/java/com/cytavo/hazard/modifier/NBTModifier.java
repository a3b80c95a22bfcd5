/*
 * Implements one HazardModifier per band. The enum value chosen at construction names the custom
 * data key, and modify multiplies the incoming level by the number found under that key.
 */
package com.cytavo.hazard.modifier;

import com.hbm.hazard.modifier.HazardModifier;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Reads one radiation band through the stack's custom data: a number stored under the band's name
 * ("alpha", "beta", ..., "activation", the same names the radiation spectra use) scales that band
 * of this stack. A stack without the entry keeps the classified level.
 */
public final class NBTModifier implements HazardModifier {
	public enum NBTKey {
		ALPHA, BETA, GAMMA, NEUTRONS, XRAY, RADON, ACTIVATION;

		/** The custom data key, the lower-case name. */
		public final String key = name().toLowerCase(Locale.ROOT);
	}

	private final NBTKey key;

	public NBTModifier(NBTKey key) {
		this.key = key;
	}

	@Override
	public double modify(ItemStack stack, LivingEntity holder, double level) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) return level;
		// A missing key reads as 1, so the level passes unchanged. A stored 0.5 halves 2.0 to 1.0,
		// and a stored 0 drives the level to 0, which the radiation tooltip hides.
		return level * data.copyTag().getDoubleOr(key.key, 1D);
	}
}
