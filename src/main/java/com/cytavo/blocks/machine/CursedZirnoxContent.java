package com.cytavo.blocks.machine;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blocks.ModBlockEntities;
import com.cytavo.packet.CursedZirnoxControlPayload;

/** Registration for the Zirnox: its control payload and client-side ticking. */
public final class CursedZirnoxContent {
	private CursedZirnoxContent() {}

	public static void register() {
		CursedZirnoxControlPayload.register();
		// This adds client ticking to the existing ZIRNOX type and does not register a new type.
		ModBlockEntities.ZIRNOX.ticksClientAt(BlockEntityTicks.CLIENT);
	}
}
