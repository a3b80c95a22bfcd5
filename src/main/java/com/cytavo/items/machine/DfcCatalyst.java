/*
 * Accessor contract for DFC catalyst values on an item: one setter takes all five values together,
 * and there is one getter per value.
 */
package com.cytavo.items.machine;

/** DFC catalyst properties of an item. */
public interface DfcCatalyst {
	void dfc$properties(long absolutePower, float powerModifier, float heatModifier, float fuelModifier, int meltingTemperature);
	long dfc$absolutePower();
	float dfc$powerModifier();
	float dfc$heatModifier();
	float dfc$fuelModifier();
	int dfc$meltingTemperature();
}
