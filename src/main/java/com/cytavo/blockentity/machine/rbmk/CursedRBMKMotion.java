package com.cytavo.blockentity.machine.rbmk;

/** Visual jump displacement of RBMK rods. */
public interface CursedRBMKMotion {
	/**
	 * Bit 60 of the sync mask, one above the fuel colour's bit 59.
	 */
	int SYNC_UNIT = 60;
	long SYNC_MASK = 1L << SYNC_UNIT;
	double cursed$jumpHeight();
}
