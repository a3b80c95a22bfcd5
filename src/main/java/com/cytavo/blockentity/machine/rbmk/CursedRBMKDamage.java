package com.cytavo.blockentity.machine.rbmk;

/** Damage accumulator on RBMK automatic-control columns. */
public interface CursedRBMKDamage {
	/**
	 * At 2 per step, 600 steps reach the 1200 limit.
	 */
	int INCREMENT = 2;
	int LIMIT = 1200;
	int cursed$damage();
}
