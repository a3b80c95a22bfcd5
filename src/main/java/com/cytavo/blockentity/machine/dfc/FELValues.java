package com.cytavo.blockentity.machine.dfc;

/// Parameters for the DFC variant of the FEL.
public final class FELValues{
	/**
	 * Fits in an int as well, but is kept as a long.
	 */
	public static final long CAPACITY = 2_000_000_000;
	public static final int BASE_POWER = 1_000;

	private FELValues(){}
}
