package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.CoolantHeatexConfigurationPayload;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Registration of the coolant heat exchanger: its configuration payload and
 * its creative tab entry. */
public final class CoolantHeatexContent {
	private CoolantHeatexContent() {}

	public static void register() {
		// The payload is registered separately from the tab entry; the exchanger is listed right
		// after the salt separator.
		CoolantHeatexConfigurationPayload.register();

		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("cytavo:salt_separator"),
				() -> new ItemStack(CursedBlocks.COOLANT_HEATEX.get()));
	}
}
