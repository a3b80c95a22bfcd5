/*
 * Registers client-side ticking at the CLIENT stage for the five DFC block entity types: core,
 * emitter, receiver, injector and stabilizer.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blocks.ModBlockEntities;

public final class DfcClientTickers {
	private DfcClientTickers() {
	}

	public static void register() {
		ModBlockEntities.CORE_CORE.ticksClientAt(BlockEntityTicks.CLIENT);
		ModBlockEntities.CORE_EMITTER.ticksClientAt(BlockEntityTicks.CLIENT);
		ModBlockEntities.CORE_RECEIVER.ticksClientAt(BlockEntityTicks.CLIENT);
		ModBlockEntities.CORE_INJECTOR.ticksClientAt(BlockEntityTicks.CLIENT);
		ModBlockEntities.CORE_STABILIZER.ticksClientAt(BlockEntityTicks.CLIENT);
	}
}
