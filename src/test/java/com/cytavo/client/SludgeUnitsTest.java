/*
 * Checks SludgeUnits' conversions at fixed points: grille is zero at 51 °C and has no jump across
 * that point, a rate converts per Stevejob, and millibuckets convert to whole houses.
 */
package com.cytavo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The joke units the screens and the fuel tooltip show: grille is piecewise about 51 °C, houses round down. */
class SludgeUnitsTest {
	@Test
	void grilleChangesBranchAt51CelsiusWithoutAJumpAndHousesRoundDown() {
		assertEquals(0, SludgeUnits.celsiusToGrille(51), 1e-6);
		assertEquals(1.75, SludgeUnits.celsiusToGrille(100), 1e-6);
		assertEquals(-1.797, SludgeUnits.celsiusToGrille(0), 1e-3);
		// Just below 51 the value is negative and just above it positive, less than 1e-3 apart.
		double below = SludgeUnits.celsiusToGrille(50.999), above = SludgeUnits.celsiusToGrille(51.001);
		assertTrue(below < 0 && above > 0 && above - below < 1e-3, below + " " + above);
		// A rate of 2 per second gives 74, 37 per Stevejob for each unit per second.
		assertEquals(74, SludgeUnits.perSecondToPerStevejob(2), 1e-9);
		// All three fit 0.0095 houses per millibucket: 9.5 floors to 9, 0.95 to 0 and 152 is
		// exact.
		assertEquals(9, SludgeUnits.millibucketsToHouses(1000));
		assertEquals(152, SludgeUnits.millibucketsToHouses(16000));
		assertEquals(0, SludgeUnits.millibucketsToHouses(100));
	}
}
