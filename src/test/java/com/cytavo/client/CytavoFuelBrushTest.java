/*
 * Checks the float arrays CytavoFuelBrush.create builds from an appearance and a purity name. It
 * checks the quad count, exact vertices for one billet row, and how source and isotope purities
 * narrow or shift each run. It also checks that every fuel definition yields a body and that
 * unknown names throw.
 */
package com.cytavo.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cytavo.items.machine.CytavoFuelDefinition;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The fuel body seen through a rod's window: one quad per filled run and face, shaped by appearance, patterned by purity. */
class CytavoFuelBrushTest {
	/**
	 * A quad is four vertices of eight floats each: x, y, z, then u and v, then a normal. In the
	 * arrays below u equals x and v is 1 minus y.
	 */
	private static final int QUAD = 32;

	@Test
	void aBilletFillsEachWindowRowWithAFrontAndABackQuad() {
		float[] body = CytavoFuelBrush.create("BILLET", "RAW");
		// 12 rows of one run, two faces each.
		assertEquals(24 * QUAD, body.length);
		// 0.53125 and 0.46875 are 8.5/16 and 7.5/16, half a pixel either side of the middle. Each
		// face is pulled 1/256 further in.
		float front = 0.53125F - 1F / 256F, back = 0.46875F + 1F / 256F;
		// Row 2 spans pixels 6..9: corners counter-clockwise from the front, v running down.
		assertArrayEquals(new float[] {
				6 / 16F, 2 / 16F, front, 6 / 16F, 14 / 16F, 0, 0, 1,
				10 / 16F, 2 / 16F, front, 10 / 16F, 14 / 16F, 0, 0, 1,
				10 / 16F, 3 / 16F, front, 10 / 16F, 13 / 16F, 0, 0, 1,
				6 / 16F, 3 / 16F, front, 6 / 16F, 13 / 16F, 0, 0, 1}, Arrays.copyOfRange(body, 0, QUAD));
		// The back quad starts at the run's far corner, 10/16, and its normal points to -z.
		assertArrayEquals(new float[] {10 / 16F, 2 / 16F, back, 10 / 16F, 14 / 16F, 0, 0, -1}, Arrays.copyOfRange(body, QUAD, QUAD + 8));
	}

	@Test
	void appearanceAndPurityCutTheRunsAndEveryRodHasABody() {
		// A void shell: full bottom and top rows, two side pixels in the ten rows between.
		assertEquals((2 + 10 * 2) * 2 * QUAD, CytavoFuelBrush.create("VOID", "RAW").length);
		// Depleted gaps at rows 5, 9, 13 and fuel gaps at rows 4, 7, 10, 13 leave six rows.
		assertEquals(6 * 2 * QUAD, CytavoFuelBrush.create("DEPLETED", "FUEL").length);
		// A source keeps only the two inner columns of each row.
		float[] source = CytavoFuelBrush.create("BILLET", "SOURCE");
		assertEquals(24 * QUAD, source.length);
		// The first front quad runs from x 7/16 to 9/16, covering pixels 7 and 8 only.
		assertEquals(7 / 16F, source[0]);
		assertEquals(9 / 16F, source[8]);
		// An isotope's checkered outer columns shift the run by a pixel from row to row.
		float[] isotope = CytavoFuelBrush.create("BILLET", "ISOTOPE");
		// The first row's run is 6/16 to 9/16. The next row's front quad, two quads on, runs 7/16
		// to 10/16, one pixel over.
		assertEquals(6 / 16F, isotope[0]);
		assertEquals(9 / 16F, isotope[8]);
		assertEquals(7 / 16F, isotope[2 * QUAD]);
		assertEquals(10 / 16F, isotope[2 * QUAD + 8]);
		for (CytavoFuelDefinition definition : CytavoFuelDefinition.values())
			assertNotEquals(0, CytavoFuelBrush.create(definition.appearance, definition.purity).length, definition.name());
		// An unknown appearance or purity name is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CytavoFuelBrush.create("PELLET", "RAW"));
		assertThrows(IllegalArgumentException.class, () -> CytavoFuelBrush.create("BILLET", "MOX"));
	}
}
