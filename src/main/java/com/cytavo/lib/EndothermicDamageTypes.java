package com.cytavo.lib;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class EndothermicDamageTypes {
	public static final ResourceKey<DamageType> ENDOTHERMIC = ResourceKey.create(
			Registries.DAMAGE_TYPE,
			Identifier.parse("cytavo:endothermic"));

	private EndothermicDamageTypes() {
	}

	/**
	 * Resolved through this level's registries on every call; getOrThrow throws when
	 * cytavo:endothermic is absent from the damage type registry.
	 */
	public static DamageSource source(Level level) {
		return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(ENDOTHERMIC));
	}
}
