/*
 * Places the fissium, fissite and mysticite parts in the hbm parts creative tab by inserting each
 * before an existing cytavo item, grouped by the anchor they sit in front of.
 */
package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SolBlasterItems {
	private SolBlasterItems() {}

	public static void register() {
		for (Reg.Handle<Item> item : List.of(CursedItems.INGOT_FISSIUM, CursedItems.BILLET_FISSIUM)) {
			// The supplier delays item.get() until it is invoked, so the handle is not resolved
			// while register itself runs.
			CursedCreativeContents.insertBefore(CreativeContents.Tab.PARTS, Identifier.parse("cytavo:ingot_chydalium"), () -> new ItemStack(item.get()));
		}
		for (Reg.Handle<? extends Item> item : List.of(CursedItems.INGOT_FISSITE, CursedItems.PLATE_FISSITE, CursedItems.INGOT_MYSTICITE)) {
			CursedCreativeContents.insertBefore(CreativeContents.Tab.PARTS, Identifier.parse("cytavo:plate_mysticite"), () -> new ItemStack(item.get()));
		}
		for (Reg.Handle<Item> item : List.of(CursedItems.CELLS_FISSITE, CursedItems.CELLS_MYSTICITE, CursedItems.BLANKET_FISSITE)) {
			CursedCreativeContents.insertBefore(CreativeContents.Tab.PARTS, Identifier.parse("cytavo:blanket_mysticite"), () -> new ItemStack(item.get()));
		}
		// The fissite blanket bundle is anchored on its own, ahead of the mysticite blanket
		// bundle.
		CursedCreativeContents.insertBefore(CreativeContents.Tab.PARTS, Identifier.parse("cytavo:blanket_mysticite_bundle"), () -> new ItemStack(CursedItems.BLANKET_FISSITE_BUNDLE.get()));
	}
}
