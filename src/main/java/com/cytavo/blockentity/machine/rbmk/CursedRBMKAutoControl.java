package com.cytavo.blockentity.machine.rbmk;

/** SCRAM latch on automatic control-rod columns. */
public interface CursedRBMKAutoControl {
	/**
	 * True while the column is latched by a SCRAM.
	 */
	boolean cursed$scrammed();
	void cursed$scrammed(boolean scrammed);
}
