/*
 * Puts four resource items into the parts creative tab just before the xanaxium ingot.
 */
package com.cytavo.items;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CursedResourceItems {
	public static final List<Reg.Handle<Item>> ALL = List.of(
		CursedItems.INGOT_POTASSIUM,
		CursedItems.INGOT_RUBIDIUM,
		CursedItems.INGOT_FRANCIUM,
		CursedItems.NUGGET_SCHRARANIUM
	);

	private CursedResourceItems() {
	}

	public static void register() {
		// Each call adds one group to the anchor's list, and groups on one anchor are emitted in
		// registration order, so the items show up in the order of ALL.
		for (Reg.Handle<Item> item : ALL)
			CursedCreativeContents.insertBefore(CreativeContents.Tab.PARTS, Identifier.parse("cytavo:ingot_xanaxium"), () -> new ItemStack(item.get()));
	}
}
