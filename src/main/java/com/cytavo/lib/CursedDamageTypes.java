package com.cytavo.lib;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class CursedDamageTypes {
	public static final ResourceKey<DamageType> CRYO = ResourceKey.create(
			Registries.DAMAGE_TYPE,
			Identifier.parse("cytavo:cryo"));

	private CursedDamageTypes() {
	}

	/**
	 * Resolves against this level's registries; getOrThrow throws if no cytavo:cryo damage type is
	 * registered, so the data entry must exist.
	 */
	public static DamageSource cryo(Level level) {
		return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(CRYO));
	}
}
