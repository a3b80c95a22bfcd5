package com.cytavo.blocks.machine;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blocks.ModBlockEntities;

/** Enables client-side ticking for the arc welder and the soldering station. */
public final class FabricationContent {
	private FabricationContent() {}

	public static void register() {
		// Both types come from ModBlockEntities; these calls only add client-side ticking.
		ModBlockEntities.ARC_WELDER.ticksClientAt(BlockEntityTicks.CLIENT);
		ModBlockEntities.SOLDERING_STATION.ticksClientAt(BlockEntityTicks.CLIENT);
	}
}
