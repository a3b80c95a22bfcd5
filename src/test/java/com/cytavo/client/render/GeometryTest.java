/*
 * Checks meshes and colours computed in code without drawing anything. RainbowGeometry gives fixed
 * per-layer vertex arrays and a layer colour from channel flags. AMSMeshes.emitBeam is captured by
 * a Recorded vertex sink, so each vertex's position, texture v, light, colour and normal can be
 * inspected. CursedHazardDiamond counts, reads and centres decimal digits, and AMRifleClient.color
 * maps a hue in degrees to RGB.
 */
package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.ARGB;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Meshes built in code: rainbow shells, AMS beam boxes, hazard diamond digits, and the rifle's hue colours. */
class GeometryTest {
	private static final float EPSILON = 1e-5F;

	@Test
	void rainbowShellsWidenLayerByLayerAndFadeTheirUnsetChannels() {
		for (int layer = 0; layer < 9; layer++) {
			float offset = RainbowGeometry.OFFSETS[layer];
			// Layer 8 sits 0.12 out.
			assertEquals(0.015F * layer, offset, EPSILON);
			float[] v = RainbowGeometry.VERTICES[layer];
			// 4 sides × 4 corners × x, y, z.
			assertEquals(48, v.length);
			// Four open sides, at x = +o, y = -o, x = -o and y = +o, each running z 0..4.
			int[][] planes = {{0, 1}, {1, -1}, {0, -1}, {1, 1}};
			for (int side = 0; side < 4; side++) {
				int lengthwise = 0;
				for (int corner = 0; corner < 4; corner++) {
					// The x of one corner; side 2, corner 1 starts at (2 × 4 + 1) × 3 = 27.
					int at = (side * 4 + corner) * 3;
					assertEquals(offset, Math.abs(v[at]), EPSILON);
					assertEquals(offset, Math.abs(v[at + 1]), EPSILON);
					assertEquals(planes[side][1] * offset, v[at + planes[side][0]], EPSILON);
					// z must be 0 or 4. Counting the 4s and adding 99 for anything else gives
					// exactly 2 only when two corners sit at each end.
					lengthwise += v[at + 2] == 4 ? 1 : v[at + 2] == 0 ? 0 : 99;
				}
				assertEquals(2, lengthwise);
			}
		}
		// The innermost shell is white whatever the flags; flagged channels stay full outward,
		// the others reach half at layer 4 and nothing at layer 8.
		assertEquals(0xFFFFFFFF, RainbowGeometry.color(0, 0));
		// Bit 0 holds red and bits 1 and 2 hold green and blue, as 0b110 at layer 8 keeps green
		// and blue full and takes red to zero.
		int red = RainbowGeometry.color(0b001, 4);
		assertEquals(1, ARGB.redFloat(red));
		assertEquals(0.5F, ARGB.greenFloat(red), 1 / 255F);
		assertEquals(0.5F, ARGB.blueFloat(red), 1 / 255F);
		assertEquals(0xFF00FFFF, RainbowGeometry.color(0b110, 8));
		assertEquals(0xFF000000, RainbowGeometry.color(0, 8));
	}

	@Test
	void amsBeamBoxesAreFourOutwardSidesAlongTheirAxis() {
		PoseStack.Pose pose = new PoseStack.Pose();
		// A unit beam half a block wide, rising from 0 to 1, becomes 0.125 wide either side of x 2
		// and runs from y 0 to 5.
		pose.pose().translate(2, 0, 0).scale(0.25F, 5, 0.25F);
		Recorded vertical = new Recorded();
		AMSMeshes.emitBeam(pose, vertical, false, 0x80FF7F00);
		// 4 sides × 4 corners; the box has no end caps.
		assertEquals(16, vertical.vertices.size());
		Set<List<Float>> normals = new HashSet<>();
		for (int i = 0; i < 16; i++) {
			Recorded.Vertex vertex = vertical.vertices.get(i);
			assertEquals(0.125F, Math.abs(vertex.x - 2), EPSILON);
			assertEquals(0.125F, Math.abs(vertex.z), EPSILON);
			assertTrue(vertex.y == 0 || vertex.y == 5);
			// The texture runs up the beam; the box is full bright in the colour given.
			assertEquals(vertex.y / 5, vertex.v, EPSILON);
			assertEquals(0xF000F0, vertex.light);
			assertEquals(0x80FF7F00, vertex.color);
			Vector3f normal = new Vector3f(vertex.nx, vertex.ny, vertex.nz);
			assertEquals(1, normal.length(), EPSILON);
			assertEquals(0, vertex.ny, EPSILON);
			// Each side's normal points out of the box, the same for its four corners.
			assertTrue(normal.dot(vertex.x - 2, 0, vertex.z) > 0);
			// i - i % 4 is the first corner of the quad holding vertex i.
			Recorded.Vertex first = vertical.vertices.get(i - i % 4);
			assertEquals(List.of(first.nx, first.ny, first.nz), List.of(vertex.nx, vertex.ny, vertex.nz));
			normals.add(List.of(vertex.nx, vertex.ny, vertex.nz));
		}
		assertEquals(4, normals.size());

		Recorded horizontal = new Recorded();
		// true lays the same box along x, from 0 to 1, with a half-width of 0.5.
		AMSMeshes.emitBeam(new PoseStack.Pose(), horizontal, true, -1);
		assertEquals(16, horizontal.vertices.size());
		for (Recorded.Vertex vertex : horizontal.vertices) {
			assertTrue(vertex.x == 0 || vertex.x == 1);
			assertEquals(0.5F, Math.abs(vertex.y), EPSILON);
			assertEquals(0.5F, Math.abs(vertex.z), EPSILON);
			assertEquals(vertex.x, vertex.v, EPSILON);
			assertEquals(0, vertex.nx, EPSILON);
			assertTrue(new Vector3f(vertex.nx, vertex.ny, vertex.nz).dot(0, vertex.y, vertex.z) > 0);
		}
	}

	@Test
	void hazardDigitsAreCountedReadAndCentred() {
		// Decimal digit count, with 0 counting as one digit.
		assertEquals(List.of(1, 1, 2, 3, 4), List.of(CursedHazardDiamond.length(0), CursedHazardDiamond.length(7),
				CursedHazardDiamond.length(10), CursedHazardDiamond.length(120), CursedHazardDiamond.length(1000)));
		// Index 0 is the ones place: 120 gives 0, 2, 1.
		assertEquals(List.of(0, 2, 1), List.of(CursedHazardDiamond.digit(120, 0), CursedHazardDiamond.digit(120, 1),
				CursedHazardDiamond.digit(120, 2)));
		float w = CursedHazardDiamond.WIDTH;
		// Digit i of n sits at (2i − (n − 1)) × WIDTH, so three digits land at −2w, 0 and 2w.
		assertEquals(0, CursedHazardDiamond.offset(1, 0));
		assertEquals(-w, CursedHazardDiamond.offset(2, 0), EPSILON);
		assertEquals(w, CursedHazardDiamond.offset(2, 1), EPSILON);
		assertEquals(-2 * w, CursedHazardDiamond.offset(3, 0), EPSILON);
		assertEquals(0, CursedHazardDiamond.offset(3, 1), EPSILON);
		assertEquals(2 * w, CursedHazardDiamond.offset(3, 2), EPSILON);
	}

	@Test
	void rifleBeamHuesWrapRoundTheColourWheel() {
		// Returns RGB without alpha, and hues wrap every 360 degrees: −90 acts as 270 and 780 as
		// 60.
		assertEquals(0xFF0000, AMRifleClient.color(0));
		assertEquals(0xFF8000, AMRifleClient.color(30));
		assertEquals(0x00FF00, AMRifleClient.color(120));
		assertEquals(0x0000FF, AMRifleClient.color(240));
		assertEquals(0xFF00FF, AMRifleClient.color(300));
		assertEquals(0xFF0000, AMRifleClient.color(359.9));
		assertEquals(0x8000FF, AMRifleClient.color(-90));
		assertEquals(0xFFFF00, AMRifleClient.color(780));
	}
}
