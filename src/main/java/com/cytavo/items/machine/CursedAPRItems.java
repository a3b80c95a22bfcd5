/*
 * Adds four entries to creative tabs through CursedCreativeContents, each supplied as a fresh
 * single stack. The mysticite blanket and then its bundle are appended to the parts tab. The
 * chydalium and then the absorption particle are appended to the control tab.
 */
package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.world.item.ItemStack;

/** Creative tab placement of the APR blankets and particles. */
public final class CursedAPRItems {
	private CursedAPRItems() {}

	public static void register() {
		CursedCreativeContents.append(CreativeContents.Tab.PARTS, () -> new ItemStack(CursedItems.BLANKET_MYSTICITE.get()));
		CursedCreativeContents.append(CreativeContents.Tab.PARTS, () -> new ItemStack(CursedItems.BLANKET_MYSTICITE_BUNDLE.get()));
		CursedCreativeContents.append(CreativeContents.Tab.CONTROL, () -> new ItemStack(CursedItems.PARTICLE_CHYDALIUM.get()));
		CursedCreativeContents.append(CreativeContents.Tab.CONTROL, () -> new ItemStack(CursedItems.PARTICLE_ABSORPTION.get()));

	}
}
