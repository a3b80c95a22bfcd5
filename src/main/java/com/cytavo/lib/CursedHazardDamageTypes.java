package com.cytavo.lib;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class CursedHazardDamageTypes {
	public static final ResourceKey<DamageType> POINTED = ResourceKey.create(
			Registries.DAMAGE_TYPE,
			Identifier.parse("cytavo:pointed"));

	private CursedHazardDamageTypes() {
	}

	/**
	 * Looked up on each call from the level's registries; throws when cytavo:pointed has no
	 * registered damage type entry.
	 */
	public static DamageSource pointed(Level level) {
		return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(POINTED));
	}
}
