/*
 * Hands out increasing failure-call ids and tracks which ones are still running. begin keeps an id
 * only if the storage accepts it, and finish throws if an id is completed twice.
 */
package com.cytavo.blockentity.machine.pwr;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

/// Tracks the ids of PWR failure calls that are still in progress.
final class PWRFailureCalls {
	private static final LongOpenHashSet ACTIVE = new LongOpenHashSet();
	private static long sequence;

	private PWRFailureCalls() {}

	static long begin(PWRStorage payload) {
		// Ids start at 1, so a return of 0 means the storage refused; incrementExact throws
		// instead of wrapping past the maximum.
		long id = Math.incrementExact(sequence);
		sequence = id;
		ACTIVE.add(id);
		if (payload.beginFailure(id))
			return id;
		ACTIVE.remove(id);
		return 0L;
	}

	static boolean running(long id) {
		return ACTIVE.contains(id);
	}

	static void finish(long id) {
		if (!ACTIVE.remove(id))
			throw new IllegalStateException("PWR failure call already completed");
	}
}
