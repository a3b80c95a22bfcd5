/*
 * Registers the salt separator's recipe payload and its recipes. It then adds the block to the
 * machines creative tab directly after hbm:dfc_receiver.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.recipes.SaltSeparatorRecipes;
import com.cytavo.packet.SaltSeparatorRecipePayload;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class SaltSeparatorContent {
	private SaltSeparatorContent() {}

	public static void register() {
		SaltSeparatorRecipePayload.register();
		SaltSeparatorRecipes.register();
		CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("hbm:dfc_receiver"),
				() -> new ItemStack(CursedBlocks.SALT_SEPARATOR.get()));
	}
}
