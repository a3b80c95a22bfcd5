package com.cytavo.lib;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class DfcDamageTypes {
	public static final ResourceKey<DamageType> FLEIJA = key("fleija");
	public static final ResourceKey<DamageType> BACK = key("back");
	public static final ResourceKey<DamageType> DFC = key("dfc");
	public static final ResourceKey<DamageType> MELTDOWN = key("dfc_meltdown");

	private DfcDamageTypes() {
	}

	/**
	 * Every key here lives in the cytavo namespace, so key("dfc_meltdown") gives
	 * cytavo:dfc_meltdown. The name must be a valid identifier path.
	 */
	private static ResourceKey<DamageType> key(String name) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse("cytavo:" + name));
	}
}
