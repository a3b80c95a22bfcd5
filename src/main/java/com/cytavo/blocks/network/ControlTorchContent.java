/*
 * Inserts the unlit control torch into the machines tab ahead of the cytavo:ams_base entry, using
 * this mod's insertBefore rather than CreativeContents.
 */
package com.cytavo.blocks.network;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Adds the control torch to the machines creative tab.
 */
public final class ControlTorchContent {
	private ControlTorchContent() {}

	public static void register() {
		CursedCreativeContents.insertBefore(CreativeContents.Tab.MACHINES,
				Identifier.parse("cytavo:ams_base"), () -> new ItemStack(CursedBlocks.CONTROL_TORCH_UNLIT.get()));
	}
}
