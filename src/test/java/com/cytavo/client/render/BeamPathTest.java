/*
 * Builds beam centre lines with DfcBeamPath and SPKBeamPath and checks their points, then writes
 * their prisms into a Recorded consumer. The recorded vertices are grouped into prisms by runs of
 * the same colour, with a width read from x. update returns true only when the path is rebuilt, so
 * repeating the same arguments must return false. Random paths have to be reproducible for a given
 * seed and differ for another seed.
 */
package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The jittered centre lines of DFC and SPK beams, and the layered prisms written along them. */
class BeamPathTest {
	private static final double EPSILON = 1e-5;

	private static double radius(double[] x, double[] z, int i) {
		// The distance from the beam axis in the x-z plane.
		return Math.hypot(x[i], z[i]);
	}

	/** The prisms written, one per run of equal colour: their colours and their widths across x. */
	private static List<int[]> prisms(Recorded recorded) {
		List<int[]> prisms = new ArrayList<>();
		for (Recorded.Vertex vertex : recorded.vertices) {
			// Widths are tiny floats, so scaling by 10^6 and rounding lets them be compared as
			// ints with a tolerance of 2.
			int width = Math.round(Math.abs(vertex.x) * 1e6F);
			// A new prism starts only when the colour changes, so two neighbouring prisms in the
			// same colour would merge into one.
			if (prisms.isEmpty() || prisms.getLast()[0] != vertex.color) prisms.add(new int[] {vertex.color, width});
			else prisms.getLast()[1] = Math.max(prisms.getLast()[1], width);
		}
		return prisms;
	}

	@Test
	void dfcPathsAreStraightSpiralOrRandomAndRebuildOnlyOnChange() {
		DfcBeamPath path = new DfcBeamPath();
		// Length 4 over 8 segments: nine points 0.5 apart up the axis.
		assertTrue(path.update(4, 8, 0, 0.5F, DfcBeamPath.Wave.STRAIGHT));
		// The path has segments + 1 points, so 8 segments give 9.
		assertEquals(9, path.count);
		for (int i = 0; i < 9; i++) {
			assertEquals(0.5 * i, path.y[i], EPSILON);
			assertEquals(0, radius(path.x, path.z, i));
		}
		// The same arguments again mean no rebuild.
		assertFalse(path.update(4, 8, 0, 0.5F, DfcBeamPath.Wave.STRAIGHT));

		// A spiral starts at the seed's angle in degrees and turns 45° a point, always at the radius.
		assertTrue(path.update(4, 8, 90, 1, DfcBeamPath.Wave.SPIRAL));
		assertEquals(9, path.count);
		assertEquals(0, path.x[0], EPSILON);
		// At 90° the first point is (0, -1), and at 180° the third point is (-1, 0). Both fit x =
		// r·cos and z = -r·sin of the angle.
		assertEquals(-1, path.z[0], EPSILON);
		assertEquals(-1, path.x[2], EPSILON);
		assertEquals(0, path.z[2], EPSILON);
		for (int i = 0; i < 9; i++) assertEquals(1, radius(path.x, path.z, i), EPSILON);
		for (int i = 1; i < 9; i++)
			assertEquals(Math.cos(Math.PI / 4), path.x[i - 1] * path.x[i] + path.z[i - 1] * path.z[i], EPSILON);

		// Random paths keep both ends on the axis, drop some inner points and repeat for a seed.
		assertTrue(path.update(30, 60, 7, 0.5F, DfcBeamPath.Wave.RANDOM));
		// 60 segments could give 61 points. Fewer than 61 shows that some points were dropped, and
		// more than 30 bounds how many.
		assertTrue(path.count < 61 && path.count > 30, "count " + path.count);
		assertEquals(0, radius(path.x, path.z, 0));
		assertEquals(0, radius(path.x, path.z, path.count - 1));
		assertEquals(30, path.y[path.count - 1], EPSILON);
		for (int i = 1; i < path.count; i++) {
			assertTrue(radius(path.x, path.z, i) <= 0.5 + EPSILON);
			assertTrue(path.y[i] > path.y[i - 1]);
			// y × 2 is whole, so every point that is kept stays on the 0.5 grid.
			assertEquals(0, path.y[i] * 2 % 1, EPSILON);
		}
		DfcBeamPath again = new DfcBeamPath();
		again.update(30, 60, 7, 0.5F, DfcBeamPath.Wave.RANDOM);
		assertEquals(path.count, again.count);
		assertArrayEquals(Arrays.copyOf(path.x, path.count), Arrays.copyOf(again.x, again.count));
		assertArrayEquals(Arrays.copyOf(path.z, path.count), Arrays.copyOf(again.z, again.count));
		again.update(30, 60, 8, 0.5F, DfcBeamPath.Wave.RANDOM);
		// Seed 8 gives different x values from seed 7.
		assertFalse(Arrays.equals(Arrays.copyOf(path.x, path.count), Arrays.copyOf(again.x, again.count)));

		// Zero segments and zero length are both rejected.
		assertThrows(IllegalArgumentException.class, () -> new DfcBeamPath().update(4, 0, 0, 1, DfcBeamPath.Wave.STRAIGHT));
		assertThrows(IllegalArgumentException.class, () -> new DfcBeamPath().update(0, 4, 0, 1, DfcBeamPath.Wave.STRAIGHT));
	}

	@Test
	void dfcLayersWidenFromTheInnerToTheOuterColour() {
		DfcBeamPath path = new DfcBeamPath();
		// A length of 2 over 2 segments with radius 0 gives three points on the axis, so there are
		// two segments to draw.
		path.update(2, 2, 0, 0, DfcBeamPath.Wave.STRAIGHT);
		Recorded recorded = new Recorded();
		path.write(new PoseStack.Pose(), recorded, 3, 0.3F, 0xFF0000, 0x0000FF);
		List<int[]> prisms = prisms(recorded);
		// Three layers on each of two segments give six prisms.
		assertEquals(6, prisms.size());
		// Inner blue, halfway, outer red, each opaque whatever the alpha given; widths 0.1, 0.2, 0.3.
		int[] colours = {0xFF0000FF, 0xFF7F007F, 0xFFFF0000};
		for (int i = 0; i < 6; i++) {
			assertEquals(colours[i % 3], prisms.get(i)[0]);
			// Each layer's width is its number times the innermost width of the same segment.
			assertEquals((i % 3 + 1) * prisms.get(i - i % 3)[1], prisms.get(i)[1], 2);
		}
		// One layer is drawn in the outer colour alone.
		recorded = new Recorded();
		path.write(new PoseStack.Pose(), recorded, 1, 0.3F, 0x123456, 0xABCDEF);
		assertEquals(List.of(0xFF123456), prisms(recorded).stream().map(prism -> prism[0]).distinct().toList());
	}

	@Test
	void spkPathsJitterEveryPointUnlessImprovedAndNestTwoPrisms() {
		SPKBeamPath path = new SPKBeamPath();
		// Unimproved paths push every point, the ends too, the full 1/16 off the axis.
		assertTrue(path.update(3, 6, 5, false));
		assertEquals(7, path.count);
		for (int i = 0; i < 7; i++) {
			assertEquals(0.0625, radius(path.x, path.z, i), EPSILON);
			assertEquals(0.5 * i, path.y[i], EPSILON);
		}
		// The short form is the improved path: ends on the axis, inner points up to 1/16 off.
		assertTrue(path.update(3, 6, 5));
		// Returning false shows that the short form matched improved = true, so nothing was
		// rebuilt.
		assertFalse(path.update(3, 6, 5, true));
		// Improved paths can drop inner points, so there are at most 7.
		assertTrue(path.count <= 7);
		assertEquals(0, radius(path.x, path.z, 0));
		assertEquals(0, radius(path.x, path.z, path.count - 1));
		for (int i = 0; i < path.count; i++) assertTrue(radius(path.x, path.z, i) <= 0.0625 + EPSILON);
		assertThrows(IllegalArgumentException.class, () -> new SPKBeamPath().update(3, 0, 5));

		SPKBeamPath straight = new SPKBeamPath();
		straight.update(1, 1, 0, true);
		Recorded recorded = new Recorded();
		straight.write(new PoseStack.Pose(), recorded);
		List<int[]> prisms = prisms(recorded);
		assertEquals(2, prisms.size());
		assertEquals(0xFF9A9A9A, prisms.get(0)[0]);
		assertEquals(0xFF64001E, prisms.get(1)[0]);
		// The second prism is twice as wide as the first.
		assertEquals(2 * prisms.get(0)[1], prisms.get(1)[1], 2);
	}
}
