package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Creative tab placement of the AMS items. */
public final class AMSMaterials {
	private AMSMaterials() {}

	/**
	 * The muzzle's position depends on cytavo:ams_focus_safe being in the control tab.
	 */
	public static void register() {
		// Directly after the safe AMS focus.
		CreativeContents.insertAfter(CreativeContents.Tab.CONTROL, Identifier.parse("cytavo:ams_focus_safe"), () -> new ItemStack(CursedItems.AMS_MUZZLE.get()));
	}
}
