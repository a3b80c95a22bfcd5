/*
 * Reads a packed source mask to pick the layer to fill and the layer to consume, and to scale the
 * partial budget.
 */
package com.cytavo.blockentity.machine;

/** Fuel source helpers; sources packs three layers of nine bits each, lowest layer first. */
public final class SlopFuel {
	public static final int MAX_PARTIAL = 3000;
	public static final long GENERATION = 2500;
	public static final long MAX_POWER = 1500000;
	public static final int MAX_DAMAGE = 600;
	public static final int MAX_COOLING = 100;

	private SlopFuel() {
	}

	/**
	 * Height 1, 2 or 3 selects bits 0–8, 9–17 or 18–26. A value of 511 means all nine bits are
	 * set.
	 */
	public static int layer(int sources, int height) {return (sources >>> ((height - 1) * 9)) & 511;}

	public static int fillHeight(int sources) {
		// Returns the lowest layer that is not full, or 0 when all three layers are full.
		for (int y = 1; y <= 3; y++) if (layer(sources, y) != 511) return y;
		return 0;
	}

	public static int consumptionHeight(int sources) {
		// Returns the highest layer that is not empty, or 0 when all layers are empty.
		for (int y = 3; y >= 1; y--) if (layer(sources, y) != 0) return y;
		return 0;
	}

	public static int demand(int sources, int topHeight) {return 9 - Integer.bitCount(layer(sources, topHeight));}

	public static int budget(int sources) {
		int height = consumptionHeight(sources);
		// Uses integer scaling, so four sources give 3000*4/9 = 1333.
		return height == 0 ? 0 : (MAX_PARTIAL * Integer.bitCount(layer(sources, height)) / 9);
	}
}
