package com.cytavo.blocks.machine.apr;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/// Creative-tab placement for APR blocks.
public final class APRContent {
	private APRContent() {}

	public static void register() {
		// The core goes ahead of the cytavo:apr_component entry. Port and outlet are appended to
		// the tab's end in that order.
		CursedCreativeContents.insertBefore(
			CreativeContents.Tab.MACHINES,
			Identifier.parse("cytavo:apr_component"),
			() -> new ItemStack(CursedBlocks.APR_CORE.get()));
		CursedCreativeContents.append(CreativeContents.Tab.MACHINES,
			() -> new ItemStack(CursedBlocks.APR_PORT.get()));
		CursedCreativeContents.append(CreativeContents.Tab.MACHINES,
			() -> new ItemStack(CursedBlocks.APR_OUTLET.get()));
	}
}
