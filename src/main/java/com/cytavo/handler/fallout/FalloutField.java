/*
 * Describes one persistent circular fallout field and derives how much fallout remains from its
 * age and position.
 */
package com.cytavo.handler.fallout;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Persistent circular fallout field whose density decays over a radius-scaled lifetime.
 */
public record FalloutField(double x, double z, double radius, long elapsed) {
	/**
	 * Serialises all four components. Decoding runs the compact constructor, so invalid saved
	 * values throw.
	 */
	public static final Codec<FalloutField> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.DOUBLE.fieldOf("x").forGetter(FalloutField::x),
		Codec.DOUBLE.fieldOf("z").forGetter(FalloutField::z),
		Codec.DOUBLE.fieldOf("radius").forGetter(FalloutField::radius),
		Codec.LONG.fieldOf("elapsed").forGetter(FalloutField::elapsed)
	).apply(instance, FalloutField::new));

	/**
	 * Rejects NaN or infinite coordinates, a radius of zero or less, and negative elapsed ticks.
	 */
	public FalloutField {
		if (!Double.isFinite(x) || !Double.isFinite(z) || !Double.isFinite(radius)
			|| radius <= 0 || elapsed < 0)
			throw new IllegalArgumentException("Invalid persistent fallout field");
	}

	public double lifetime() {
		// Measured in ticks. Radius 50 gives 600 + 0.5 × 120000 = 60600.
		return 600 + radius / 100 * 120_000;
	}

	public double density() {
		return density(0);
	}

	public double density(long additionalTicks) {
		// Decays linearly and is clamped at 0. With radius 50 and 30300 elapsed ticks the density
		// is 0.5, and from 60600 ticks on it is 0.
		return Math.max(1.0 - (elapsed + additionalTicks) / lifetime(), 0);
	}

	public boolean contains(double atX, double atZ) {
		return Math.hypot(x - atX, z - atZ) <= radius;
	}

	public double distanceMultiplier(double atX, double atZ) {
		// Full strength within half the radius. At 0.75 × radius it gives sqrt(0.5) ≈ 0.707, and
		// at or beyond the radius it gives 0.
		return Math.min(Math.sqrt(Math.max(0, (1.0 - Math.hypot(x - atX, z - atZ) / radius) * 2)), 1.0);
	}
}
