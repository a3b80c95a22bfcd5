/*
 * Registers the client-to-server RegexFilterActionPayload with its codec and handler, then appends
 * the regex filter item to the end of the machines creative tab.
 */
package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.packet.RegexFilterActionPayload;

import net.minecraft.world.item.ItemStack;

public final class RegexFilterContent {
private RegexFilterContent() {}

public static void register() {
	// PayloadHandlerThread.MAIN selects the main thread for RegexFilterActionPayload::handle,
	// rather than the network thread.
	Network.serverbound.add(new Network.Registration<>(
		RegexFilterActionPayload.TYPE, RegexFilterActionPayload.STREAM_CODEC,
		RegexFilterActionPayload::handle, PayloadHandlerThread.MAIN));
	CursedCreativeContents.append(CreativeContents.Tab.MACHINES,
		() -> new ItemStack(CursedBlocks.REGEX_FILTER.get()));
}
}
