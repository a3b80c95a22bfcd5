/*
 * Precomputes eight tints, one per scorch level 0 to 7; at() indexes them directly, so any other
 * level throws.
 */
package com.cytavo.client;

public final class PWRWreckColor {
	public record Tint(float red, float green, float blue) {
	}

	private static final Tint[] COLORS = new Tint[8];

	static {
		for (int scorch = 0; scorch < COLORS.length; scorch++) {
			// Level 7 gives red 0.1, green 0.05 and blue 0.04; level 0 stays white.
			double dark = Math.pow(scorch / 7d, 0.8d) * 0.9d;
			double hot = Math.pow(scorch / 7d, 4d);
			COLORS[scorch] = new Tint(
					(float)(1d - dark),
					(float)(1d - dark - hot * 0.05d),
					(float)(1d - dark - hot * 0.06d)
			);
		}
	}

	private PWRWreckColor() {
	}

	public static Tint at(int scorch) {
		return COLORS[scorch];
	}
}
