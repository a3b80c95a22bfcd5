/*
 * Places the fissium RTG pellet in the control creative tab, inserted before the
 * cytavo:particle_chydalium entry through CursedCreativeContents.
 */
package com.cytavo.items.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Creative tab placement of the fissium RTG pellet. */
public final class CursedFissiumPellet {
	private CursedFissiumPellet() {}

	public static void register() {
		CursedCreativeContents.insertBefore(CreativeContents.Tab.CONTROL, Identifier.parse("cytavo:particle_chydalium"), () -> new ItemStack(CursedItems.PELLET_RTG_FISSIUM.get()));
	}
}
