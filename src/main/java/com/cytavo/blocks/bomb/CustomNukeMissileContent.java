/*
 * Holds the identifiers for the custom nuke missile's model mesh and texture. register appends the
 * missile item to the missiles creative tab through a supplier that builds a new stack each time
 * it is called.
 */
package com.cytavo.blocks.bomb;

import com.hbm.items.CreativeContents;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.CursedItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/// Custom Nuke Missile content: its mesh, its texture and its creative tab entry.
public final class CustomNukeMissileContent {
	public static final Identifier MESH = Identifier.parse("cytavo:models/cytavo/missileneon_mini_upscaled.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/models/cytavo/missileneonc.png");

	private CustomNukeMissileContent() {}

	public static void register() {
		CursedCreativeContents.append(CreativeContents.Tab.MISSILES,
			() -> new ItemStack((ItemLike) CursedItems.MISSILE_CUSTOMNUKE.get()));
	}
}
