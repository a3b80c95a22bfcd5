/*
 * Places the osmiridium powder in the parts creative tab through a single insertAfter call made in
 * register.
 */
package com.cytavo.items;

import com.hbm.items.CreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class CursedDenseBuildingItems {
	private CursedDenseBuildingItems() {
	}

	public static void register() {
		// POWDER_OSMIRIDIUM is placed after cytavo:ingot_tnalloy in the parts tab.
		CreativeContents.insertAfter(CreativeContents.Tab.PARTS, Identifier.parse("cytavo:ingot_tnalloy"), () -> new ItemStack(CursedItems.POWDER_OSMIRIDIUM.get()));
	}
}
