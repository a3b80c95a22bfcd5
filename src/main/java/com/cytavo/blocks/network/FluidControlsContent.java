package com.cytavo.blocks.network;

import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.DuctGaugeMaximumPayload;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Registration for the duct gauge and valves. */
public final class FluidControlsContent {
	/**
	 * The tab order follows this list, since each entry is inserted after the one before it.
	 */
	public static final List<Reg.Handle<? extends DuctEquipmentBlock>> ALL = List.of(
			CursedBlocks.FLUID_DUCT_GAUGE_MDL,
			CursedBlocks.FLUID_DUCT_VALVE_MDL,
			CursedBlocks.FLUID_DUCT_VALVE_MDL_RS);

	private FluidControlsContent() {
	}

	public static void register() {
		DuctGaugeMaximumPayload.register();
		// Each entry is inserted after the previous one, starting after the duct charger.
		var previous = Identifier.parse("cytavo:amat_duct_charger");
		for (var block : ALL) {
			CreativeContents.insertAfter(CreativeContents.Tab.TEMPLATES, previous,
					() -> new ItemStack(block.get()));
			// Moves the anchor forward; without this every entry would land directly after the
			// charger, in reverse order.
			previous = block.id();
		}
	}
}
