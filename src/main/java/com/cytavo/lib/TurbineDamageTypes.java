package com.cytavo.lib;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class TurbineDamageTypes {
	public static final ResourceKey<DamageType> FLYWHEEL = ResourceKey.create(
			Registries.DAMAGE_TYPE,
			Identifier.parse("cytavo:flywheel"));

	private TurbineDamageTypes() {
	}

	/**
	 * Looked up from the level's registries each time; throws if cytavo:flywheel is not registered
	 * as a damage type.
	 */
	public static DamageSource source(Level level) {
		return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(FLYWHEEL));
	}
}
