/*
 * Pure arithmetic for the height sampler: inverse-distance neighbour weights, the encoding of base
 * height and depth into a mean, the mapping from variation to factor, and the shaping of raw depth
 * noise.
 */
package com.cytavo.world.gen.sellacity;

/**
 * Numeric helpers for blending Sellacity terrain heights.
 */
public final class SellacityHeightMath {
	private SellacityHeightMath() {
	}

	public static float weight(int dx, int dz) {
		return 10.0F / (float)Math.sqrt(dx * dx + dz * dz + 0.2F);
	}

	public static double mean(float height, double depth) {
		float normalized = (height * 4.0F - 1.0F) / 8.0F;
		double bias = normalized + depth * 0.2;
		bias = bias * 8.5 / 8.0;
		return (8.5 + bias * 4.0) * 8.0;
	}

	public static double factor(float variation) {
		float scale = variation * 0.9F + 0.1F;
		return 0.75 / scale;
	}

	/**
	 * e.g. raw 16000 becomes 2, then 4, is clamped to 1, then gives 0.125; raw 0 becomes -2, then
	 * -1, then about -0.357; negative raw values are flipped and scaled by 0.3 first.
	 */
	public static double shapeDepth(double value) {
		value /= 8000.0;
		if (value < 0.0) value = -value * 0.3;
		value = value * 3.0 - 2.0;
		if (value < 0.0) {
			value /= 2.0;
			if (value < -1.0) value = -1.0;
			value /= 1.4;
			value /= 2.0;
		} else {
			if (value > 1.0) value = 1.0;
			value /= 8.0;
		}
		return value;
	}
}
