package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.machine.WindChunkClaims;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Registrations for the wind turbine: chunk claims and its creative tab entry.
 */
public final class WindTurbineContent {

	private WindTurbineContent() {}

	public static void register() {
		WindChunkClaims.register();
		//listed in the machines tab right after cytavo:hp_boiler
        CreativeContents.insertAfter(CreativeContents.Tab.MACHINES, Identifier.parse("cytavo:hp_boiler"),
				() -> new ItemStack(CursedBlocks.WIND_TURBINE_MEDIUM.get()));
	}

}
