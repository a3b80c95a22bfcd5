/*
 * Registers the SPK connector contracts and graph, then adds the cable to the machines creative
 * tab right after hbm:dfc_receiver.
 */
package com.cytavo.blocks.network;

import com.hbm.items.CreativeContents;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.network.SPKContracts;
import com.cytavo.blockentity.network.SPKGraph;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class SPKContent {
	private SPKContent() {
	}

	public static void register() {
		SPKContracts.register();
		SPKGraph.register();
		// The supplier checks DfcRuntimeData.enabled() on each call and returns ItemStack.EMPTY
		// while the feature is off.
		CreativeContents.insertAfter(
				CreativeContents.Tab.MACHINES,
				Identifier.parse("hbm:dfc_receiver"),
				() -> DfcRuntimeData.enabled() ? new ItemStack(CursedBlocks.SPK_CABLE.get()) : ItemStack.EMPTY);
	}
}
