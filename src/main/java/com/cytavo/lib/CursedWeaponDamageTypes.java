package com.cytavo.lib;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class CursedWeaponDamageTypes {
	public static final ResourceKey<DamageType> PILL_MELTDOWN = ResourceKey.create(
			Registries.DAMAGE_TYPE,
			Identifier.parse("cytavo:pill_meltdown"));

	private CursedWeaponDamageTypes() {
	}

	/**
	 * Each call builds a fresh source from the level's registries, and it throws if
	 * cytavo:pill_meltdown is not registered.
	 */
	public static DamageSource pillMeltdown(Level level) {
		return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(PILL_MELTDOWN));
	}
}
