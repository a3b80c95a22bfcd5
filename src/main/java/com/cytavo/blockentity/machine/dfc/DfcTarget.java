package com.cytavo.blockentity.machine.dfc;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/// Persistent target and core link of a DFC component.
public interface DfcTarget{
	BlockPos dfc$target();

	void dfc$target(BlockPos target);

	/// The core this component last resolved, if any.
	@Nullable DfcChamberBlockEntity dfc$lastCore();

	void dfc$lastCore(@Nullable DfcChamberBlockEntity core);

	/// Latest snapshot of the core state as seen from this component.
	CoreSample dfc$coreSample();

	void dfc$coreSample(CoreSample sample);

	/// Snapshot of one core relative to a component; [#NONE] when there is no core.
	record CoreSample(
			double range,
			int absorbers,
			double expelledPerTick,
			boolean detonation,
			int detonationTicks){
		public static final CoreSample NONE = new CoreSample(0, 0, 0, false, 0);
		/**
		 * range is the straight-line distance between block positions. Offsets of 3 and 4 give 5.
		 */
		public static CoreSample of(BlockPos component, @Nullable DfcChamberBlockEntity core){
			if(core == null) return NONE;
			var accessor = (DfcCore)core;
			return new CoreSample(
					Math.sqrt(component.distSqr(core.getBlockPos())),
					accessor.dfc$absorberCount(),
					accessor.dfc$expelledPerTick(),
					accessor.dfc$detonation(),
					accessor.dfc$detonationTicks());
		}
	}
}
