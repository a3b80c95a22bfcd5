package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.HPBoilerConfigurationPayload;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Registration of the RT heater and the HP boiler: the boiler's configuration
 * payload and their creative tab entries. */
public final class HeatConsumerContent {
	private HeatConsumerContent() {}

	public static void register() {
		HPBoilerConfigurationPayload.register();

		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("cytavo:ff_tank"),
				() -> new ItemStack(CursedBlocks.HEATER_RT.get()));
		// This is anchored on the heater's registered id, not on a parsed string, so the boiler
		// directly follows the heater inserted above.
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				CursedBlocks.HEATER_RT.id(),
				() -> new ItemStack(CursedBlocks.HP_BOILER.get()));
	}
}
