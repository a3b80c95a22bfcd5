package com.cytavo.hazard;

import net.minecraft.world.damagesource.DamageSource;

/// Records an incoming hit and its amount for SHARP damage.
public interface CursedSharpImpact {
	/**
	 * zoneStrength is the same scale that additionalDamage multiplies SHARP levels by.
	 */
	void cursed$recordSharpImpact(DamageSource source, float zoneStrength);
}
