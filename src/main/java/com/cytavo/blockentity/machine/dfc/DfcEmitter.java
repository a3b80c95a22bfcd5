/*
 * Emitter side of a DFC link, adding an active flag, the last ray hit, an exhaust tank and two
 * energy counters to a target.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.inventory.fluid.tank.FluidTankNTM;

import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public interface DfcEmitter extends DfcTarget {
	boolean dfc$active();
	@Nullable BlockHitResult dfc$ray();
	void dfc$ray(BlockHitResult ray);
	FluidTankNTM dfc$exhaust();
	long dfc$accepted();
	long dfc$dissipated();
}
