package com.cytavo.items.machine;

import com.hbm.inventory.material.MaterialShape;
import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** APR material items. */
public final class APRComponentItems {
	/** Private {@code PLATE}-shaped tag covering any ultra alloy plate. */
	public static final TagKey<Item> ULTRA_ALLOY_PLATES = MaterialShape.PLATE.privateTag("any_ultra_alloy");

	private APRComponentItems() {}

	/**
	 * This goes through CursedCreativeContents, not CreativeContents. The mysticite plate is
	 * anchored to cytavo:ingot_tnalloy in the parts tab.
	 */
	public static void register() {
		// Before the TNA ingot.
		CursedCreativeContents.insertBefore(CreativeContents.Tab.PARTS, Identifier.parse("cytavo:ingot_tnalloy"), () -> new ItemStack(CursedItems.PLATE_MYSTICITE.get()));
	}
}
