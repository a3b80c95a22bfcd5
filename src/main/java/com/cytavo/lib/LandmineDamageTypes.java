package com.cytavo.lib;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class LandmineDamageTypes {
	public static final ResourceKey<DamageType> MINE = key("mine");
	public static final ResourceKey<DamageType> PLAYER_MINE = key("mine_player");

	private LandmineDamageTypes() {
	}

	/**
	 * Prefixes the cytavo namespace. Field names need not match ids: PLAYER_MINE resolves to
	 * cytavo:mine_player.
	 */
	private static ResourceKey<DamageType> key(String name) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse("cytavo:" + name));
	}
}
