/*
 * Default receiving behaviour built only on getSPK, setSPK and getMaxSPK. It gives a speed equal
 * to capacity, a transfer that fills to the maximum and returns the rest, and input accepted on
 * every side.
 */
package com.cytavo.blockentity.network;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** An SPK handler that takes supply, from the SPK network or from a DFC beam. */
public interface SPKReceiver extends SPKHandler {
	/**
	 * Defaults to full capacity, so demand is limited by free space only.
	 */
	default long getSPKReceiverSpeed() { return this.getMaxSPK(); }

	/**
	 * Accepts as much of the packet as fits below the maximum and returns the remainder, which
	 * lies in 0..spk. Simulating stores nothing. For example, stored 900, max 1000 and a packet
	 * of 300 stores 100 and returns 200.
	 */
	default long transferSPK(long spk,boolean simulate) {
		if (spk < 0L) throw new IllegalArgumentException("Negative SPK transfer");
		long stored = this.getSPK();
		// The inner max keeps overfilled storage from going negative: stored 1200 with max 1000
		// gives free space 0, so the whole packet returns.
		long accepted = Math.min(spk,Math.max(0L,this.getMaxSPK() - stored));
		if (!simulate && accepted != 0L) this.setSPK(stored + accepted);
		return spk - accepted;
	}

	/**
	 * Whether supply may enter through the side. Every side does by default; canConnectSPK still
	 * decides participation.
	 */
	default boolean isInputPreferrable(@Nullable Direction side) { return true; }
}
