/*
 * These five fuel species each carry a heat exponent, a life divisor, an optional byproduct name
 * and an optional decay product with its rate. MSRReactions looks up mixture keys through named
 * and uses function for heat and the other fields for conversions.
 */
package com.cytavo.blockentity.machine.lftr;

import org.jspecify.annotations.Nullable;

public enum MSRFuel {
	th232(0.3, 3.0E7, "pa233", 0, null),
	pa233(0.3, 10_000, "pa234", 0.03, "u233"),
	/**
	 * For example, function(100) for u233 is 100^0.85, about 50.1.
	 */
	u233(0.85, 6.0E8, "u235", 0, null),
	/**
	 * A life of 0 is never used as a divisor, because a conversion needs a non-null byproduct.
	 */
	u235(0.75, 0, null, 0, null),
	pa234(0.15, 0, null, 0, null);

	public final double exponent;
	public final double life;
	public final double decayRate;
	public final @Nullable String byproduct;
	public final @Nullable String decayProduct;

	MSRFuel(double exponent, double life, @Nullable String byproduct, double decayRate, @Nullable String decayProduct) {
		this.exponent = exponent;
		this.life = life;
		this.byproduct = byproduct;
		this.decayRate = decayRate;
		this.decayProduct = decayProduct;
	}

	public String functionString() {
		return "x^" + exponent + "/B";
	}
	public double function(double temperature) {
		return Math.pow(temperature, exponent);
	}

	/**
	 * Returns null for unknown names where valueOf would throw, so callers can skip unknown
	 * mixture entries.
	 */
	public static @Nullable MSRFuel named(String name) {
		return switch (name) {
			case "th232" -> th232;
			case "pa233" -> pa233;
			case "u233" -> u233;
			case "u235" -> u235;
			case "pa234" -> pa234;
			default -> null;
		};
	}
}
