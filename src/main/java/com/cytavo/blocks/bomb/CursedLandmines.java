package com.cytavo.blocks.bomb;

/// Thread-local flag carrying whether the landmine being detonated was placed
/// by a player.
public final class CursedLandmines {
	/**
	 * Starts false on every thread; a set value stays on that thread until set again.
	 */
	private static final ThreadLocal<Boolean> PLAYER_PLACED = ThreadLocal.withInitial(() -> false);

	private CursedLandmines() {}

	/// Whether the landmine currently being handled was a player placement.
	public static boolean playerPlaced() {
		return PLAYER_PLACED.get();
	}

	public static void playerPlaced(boolean placed) {
		PLAYER_PLACED.set(placed);
	}
}
