/*
 * Adds three nuggets to the parts creative tab, each placed after an existing hbm nugget.
 */
package com.cytavo.items;

import com.hbm.items.CreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class CursedDfcItems {
	private CursedDfcItems() {
	}

	public static void register() {
		CreativeContents.insertAfter(CreativeContents.Tab.PARTS, Identifier.parse("hbm:nugget_u238"), () -> new ItemStack(CursedItems.NUGGET_U238M2.get()));
		// Both unobtainium nuggets use this anchor, so their order relative to each other follows
		// from how insertAfter handles repeated anchors.
		CreativeContents.insertAfter(CreativeContents.Tab.PARTS, Identifier.parse("hbm:nugget_australium_greater"), () -> new ItemStack(CursedItems.NUGGET_UNOBTAINIUM_LESSER.get()));
		CreativeContents.insertAfter(CreativeContents.Tab.PARTS, Identifier.parse("hbm:nugget_australium_greater"), () -> new ItemStack(CursedItems.NUGGET_UNOBTAINIUM_GREATER.get()));
	}
}
