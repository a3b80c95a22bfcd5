/*
 * Registers every CursedGrenadeFilling value with GrenadeFillings and adds the NULL and SOL
 * filling items to the weapons creative tab. NULL goes right after the SCHRAB filling, and SOL
 * goes after NULL.
 */
package com.cytavo.items.weapon.grenade;

import com.hbm.items.CreativeContents;
import com.hbm.items.ModItems;
import com.hbm.items.weapon.grenade.GrenadeFillingItem;
import com.hbm.items.weapon.grenade.GrenadeFillings;
import com.hbm.registration.Reg;
import com.cytavo.items.CursedItems;

import net.minecraft.world.item.ItemStack;

public final class CursedGrenades {
	public static final Reg.Handle<GrenadeFillingItem> NULL = CursedItems.GRENADE_FILLINGS.handle(CursedGrenadeFilling.NULL);
	public static final Reg.Handle<GrenadeFillingItem> SOL = CursedItems.GRENADE_FILLINGS.handle(CursedGrenadeFilling.SOL);

	private CursedGrenades() {
	}

	public static void register() {
		for (CursedGrenadeFilling filling : CursedGrenadeFilling.values())
			GrenadeFillings.register(filling);
		// The stack is built by a supplier, so NULL.get() is not called while register() runs.
		CreativeContents.insertAfter(CreativeContents.Tab.WEAPONS,
				ModItems.GRENADE_FILLING.handle(GrenadeFillingItem.EnumGrenadeFilling.SCHRAB).id(),
				() -> new ItemStack(NULL.get()));
		// Anchoring on NULL's id gives the tab order SCHRAB, NULL, SOL.
		CreativeContents.insertAfter(CreativeContents.Tab.WEAPONS,
				NULL.id(),
				() -> new ItemStack(SOL.get()));
	}
}
