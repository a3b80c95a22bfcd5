package com.cytavo.items;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The particle and cloud capsules, listed in the control tab right after the NC-279 RTG pellet, in this order. */
public final class CursedCloudCapsules {
	public static final List<Reg.Handle<Item>> ALL = List.of(
		CursedItems.PARTICLE_TAINT,
		CursedItems.PARTICLE_CLOUD,
		CursedItems.GRENADE_CLOUD,
		CursedItems.GRENADE_PINK_CLOUD
	);

	private CursedCloudCapsules() {
	}

	public static void register() {
		Identifier anchor = Identifier.parse("cytavo:pellet_rtg_nc279");
		for (var item : ALL) {
			CreativeContents.insertAfter(CreativeContents.Tab.CONTROL, anchor, () -> new ItemStack(item.get()));
			// Each capsule anchors on the one inserted before it, so the tab lists them in the
			// order of ALL.
			anchor = item.id();
		}
	}
}
