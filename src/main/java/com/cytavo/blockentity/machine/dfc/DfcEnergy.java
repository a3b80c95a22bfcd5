/*
 * Overflow-safe arithmetic for DFC energy that clamps at Long.MAX_VALUE instead of wrapping and
 * rejects negative inputs.
 */
package com.cytavo.blockentity.machine.dfc;

public final class DfcEnergy {
	public static final long HE_PER_SPK = 5_000;

	private DfcEnergy() {}

	public static long addSaturated(long energy,long added) {
		if (energy < 0 || added < 0) throw new IllegalArgumentException("Negative DFC energy");
		return added <= Long.MAX_VALUE-energy ? energy+added : Long.MAX_VALUE;
	}

	public static long convertSaturated(long energy,long spk) {
		if (energy < 0 || spk < 0) throw new IllegalArgumentException("Negative DFC energy");
		long required = Long.MAX_VALUE-energy;
		// The headroom is divided by 5000 first so spk*5000 cannot overflow, e.g. with headroom
		// 9,999 a spk of 1 fits and 2 saturates.
		return spk <= required/HE_PER_SPK ? energy+spk*HE_PER_SPK : Long.MAX_VALUE;
	}

	public static long acceptPending(long stored,long pending) {
		if (stored < 0 || pending < 0) throw new IllegalArgumentException("Negative DFC energy");
		// Only the part of pending that fits below Long.MAX_VALUE is accepted.
		return Math.min(pending,Long.MAX_VALUE-stored);
	}
}
