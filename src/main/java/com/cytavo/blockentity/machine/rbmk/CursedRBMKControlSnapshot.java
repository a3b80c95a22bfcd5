package com.cytavo.blockentity.machine.rbmk;

/** SCRAM state carried by an RBMK control snapshot. */
public interface CursedRBMKControlSnapshot {
	/**
	 * SCRAM latch value carried inside the control snapshot.
	 */
	boolean cursed$scrammed();
	void cursed$scrammed(boolean scrammed);
}
