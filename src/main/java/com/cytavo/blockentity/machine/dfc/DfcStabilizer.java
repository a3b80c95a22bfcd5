package com.cytavo.blockentity.machine.dfc;

/// A DFC target that exposes its activity and lens index.
public interface DfcStabilizer extends DfcTarget{
	/// Returns whether the stabilizer is currently active.
	boolean dfc$active();

	/// Returns the index of the lens in use.
	int dfc$lensIndex();
}
