package com.cytavo.blocks.generic;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.CursedDoorShakePayload;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Content registrations for the two crimson door variants, and the door shake payload
 */
public final class CrimsonDoorContent {
	private CrimsonDoorContent() {}

	public static void register() {
		CursedDoorShakePayload.register();
		// in the Machines tab, just past the reactor door
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("cytavo:reactor_door"),
				() -> new ItemStack((ItemLike) CursedBlocks.CRIMSON_DOOR_SMALL.get())
		);
		// Anchored on the small door's id so that the large door follows the small one. This call
		// must stay after the first one.
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("cytavo:crimson_door_small"),
				() -> new ItemStack((ItemLike) CursedBlocks.CRIMSON_DOOR_LARGE.get())
		);
	}
}
