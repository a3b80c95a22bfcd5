/*
 * Puts the meteor diverter item in the control creative tab just before
 * cytavo:slop_reactor_casing, then registers the meteor shake and impact payloads. The stack comes
 * from a supplier, so the block is only resolved when the supplier runs.
 */
package com.cytavo.blocks.machine;

import com.hbm.items.CreativeContents;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.packet.MeteorImpactPayload;
import com.cytavo.packet.MeteorShakePayload;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class MeteorDiverterContent {
private MeteorDiverterContent() {}

public static void register() {
	CursedCreativeContents.insertBefore(CreativeContents.Tab.CONTROL, Identifier.parse("cytavo:slop_reactor_casing"),
		() -> new ItemStack(CursedBlocks.METEOR_DIVERTER.get()));
	MeteorShakePayload.register();
	MeteorImpactPayload.register();
}
}
