package com.cytavo.blocks.machine.pwr;

import com.hbm.capability.NtmContracts;
import com.hbm.items.CreativeContents;
import com.hbm.registration.Reg;
import com.cytavo.blocks.CursedBlocks;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Fuel-block content: the creative-menu placement and the inventory proxies that reach the column's top cell. */
public final class PWRFuelContent {
	private PWRFuelContent() {}

	/**
	 * All three fuel blocks use LWR_PORT as their anchor. Their final order therefore follows how
	 * insertAfter handles repeated inserts at one anchor.
	 */
	public static void register() {
		// fuel blocks are placed right after the LWR port
		for (var fuel : List.<Reg.Handle<PWRFuelBlock>>of(CursedBlocks.LWR_ELEMENT, CursedBlocks.REACTOR_ELEMENT, CursedBlocks.REACTOR_ELEMENT_BLANK))
			CreativeContents.insertAfter(
					CreativeContents.Tab.MACHINES,
					CursedBlocks.LWR_PORT.id(),
					() -> new ItemStack(fuel.get()));
	}

	// inventory access on a lower column cell is redirected to the column's top cell
	public static void declareProxies() {
		for (var proxyable : List.<Reg.Handle<PWRFuelBlock>>of(CursedBlocks.LWR_ELEMENT, CursedBlocks.REACTOR_ELEMENT, CursedBlocks.REACTOR_ELEMENT_BLANK))
			NtmContracts.proxy(
					NtmContracts.INVENTORY,
					proxyable,
					(level, pos, state) -> {
						// This cast holds because the proxy is declared only for these three
						// PWRFuelBlock handles.
						var block = (PWRFuelBlock) state.getBlock();
						var anchor = block.top(level, pos);
						// This returns null for the top cell itself and when no top is found. Only
						// lower cells get an anchor position.
						return anchor == null || anchor.equals(pos) ? null : anchor;
					});
	}
}
