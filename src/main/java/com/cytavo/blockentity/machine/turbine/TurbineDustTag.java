/*
 * Item tag key for the modular turbine generic dust; this class builds only the key, not the tag's
 * contents.
 */
package com.cytavo.blockentity.machine.turbine;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class TurbineDustTag {
	public static final TagKey<Item> GENERIC_DUST = TagKey.create(Registries.ITEM,
			Identifier.parse("cytavo:modular_turbine_generic_dust"));

	private TurbineDustTag() { }
}
