package com.cytavo.client.render;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Binding that tracks the DFC chamber currently held, unbinding from the previous chamber when it changes.
 */
final class HeldCore implements Binding {
	@Nullable DfcChamberBlockEntity core;

	void hold(DfcChamberBlockEntity candidate) {
		// Holding the same chamber again is a no-op, so it is never bound twice.
		if (core == candidate)
			return;
		// Unbind from the previous chamber first, so this binding stays attached to at most one
		// chamber.
		if (core != null)
			ForeignBridges.of(core).unbind(this);
		core = candidate;
		ForeignBridges.of(candidate).bind(this);
	}

	@Override
	public void sever() {
		ForeignBridges.of(core).unbind(this);
		core = null;
	}

	@Override
	public void rearm(BlockEntity be) {}
}
