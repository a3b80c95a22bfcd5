/*
 * Registers the custom control panel: its entry after the steel trapdoor in the blocks creative
 * tab, then its editing payload and its endpoint request payload.
 */
package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.ControlPanelEditPayload;
import com.cytavo.packet.PanelEndpointRequest;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Registration of the custom control panel: its creative tab entry and its payloads. */
public final class ControlPanelContent {
	private ControlPanelContent() {}

	public static void register() {
		CreativeContents.insertAfter(
				CreativeContents.Tab.BLOCKS,
				Identifier.parse("hbm:trapdoor_steel"),
				() -> new ItemStack(CursedBlocks.CONTROL_PANEL_CUSTOM.get()));
		// The editor sends its changes through this payload, so it must be registered along with
		// the block.
		ControlPanelEditPayload.register();
		PanelEndpointRequest.register();
	}
}
