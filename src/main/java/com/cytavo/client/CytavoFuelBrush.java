/*
 * Turns an appearance name and a purity name into a vertex array for the fuel body. create scans
 * each row of the window and asks shape and then pattern whether each pixel is filled. It joins
 * filled pixels into horizontal runs and has quad write each run twice, once per face, into a
 * float array that grows by doubling and is trimmed at the end. An unknown name throws
 * IllegalArgumentException from whichever switch meets it first. No state is kept, so calls are
 * independent.
 */
package com.cytavo.client;

import java.util.Arrays;

/**
 * Builds the fuel body that shows through the window of a fuel rod item. The window is a column
 * of item pixels; the appearance (BILLET, DEPLETED, VOID) shapes the body and the purity (RAW,
 * FUEL, ISOTOPE, SOURCE, UNSTABLE) patterns it. Each filled run of pixels in a row becomes one
 * quad on the front and one on the back, just inside the item's one-pixel slab.
 *
 * <p>The result packs 8 floats per vertex (x, y, z, u, v, nx, ny, nz), 4 vertices per quad, with
 * positions in item space 0..1 and UVs 0..1 over the whole sprite (v runs down from the top, as
 * item sprites do), for the caller to remap into its sprite.
 */
public final class CytavoFuelBrush {
	/** The window, in item pixels from the lower left, both bounds inclusive. */
	private static final int LEFT = 6, RIGHT = 9, BOTTOM = 2, TOP = 13;
	/** The item slab spans z 7.5/16..8.5/16; the body sits a hair inside it. */
	private static final float FRONT = 0.53125F - 1F / 256F;
	/**
	 * FRONT is 8.5/16 minus 1/256 and BACK is 7.5/16 plus 1/256, about 0.5273 and 0.4727, so the
	 * two faces sit 1/256 inside the slab on each side.
	 */
	private static final float BACK = 0.46875F + 1F / 256F;

	private CytavoFuelBrush() {}

	/**
	 * The window is 4 columns by 12 rows, so BILLET with RAW gives one run per row: 12 runs, 24
	 * quads, 768 floats. If no pixel is filled, the result is an empty array.
	 */
	public static float[] create(String appearance, String purity) {
		float[] vertices = new float[0];
		int count = 0;
		for (int y = BOTTOM; y <= TOP; y++) {
			// Runs of filled pixels along the row, each drawn as one quad per face.
			int start = -1;
			// The loop goes one column past RIGHT, and that column never counts as filled, so a
			// run that reaches the right edge is still closed and written.
			for (int x = LEFT; x <= RIGHT + 1; x++) {
				boolean filled = x <= RIGHT && shape(appearance, x, y) && pattern(purity, x, y);
				if (filled && start < 0) start = x;
				else if (!filled && start >= 0) {
					// Makes room for two quads (64 floats) before writing either one. The array
					// starts at 64 and doubles: after the first pair count is 2 and the length is
					// 64, so the second pair grows it to 128.
					if (vertices.length < (count + 2) * 32) vertices = Arrays.copyOf(vertices, Math.max(64, vertices.length * 2));
					// The run covers start..x-1, because x is the first empty pixel after it.
					quad(vertices, count++ * 32, start, x, y, true);
					quad(vertices, count++ * 32, start, x, y, false);
					start = -1;
				}
			}
		}
		// Trims the doubled buffer to exactly count * 32 floats, 32 per quad.
		return Arrays.copyOf(vertices, count * 32);
	}

	/** Whether the appearance puts fuel at this window pixel. */
	private static boolean shape(String appearance, int x, int y) {
		return switch (appearance) {
			// A solid billet fills the window.
			case "BILLET" -> true;
			// Spent pellets have crumbled apart: every fourth row is a gap.
			case "DEPLETED" -> (y - BOTTOM) % 4 != 3;
			// A void charge is only a shell around an empty core.
			case "VOID" -> x == LEFT || x == RIGHT || y == BOTTOM || y == TOP;
			default -> throw new IllegalArgumentException("Unknown fuel appearance " + appearance);
		};
	}

	/** Whether the purity keeps this pixel of the shape. */
	private static boolean pattern(String purity, int x, int y) {
		return switch (purity) {
			case "RAW" -> true;
			// Fuel comes as pellets, two rows each with a row between.
			case "FUEL" -> (y - BOTTOM) % 3 != 2;
			// An isotope is enriched toward the middle: the inner columns are solid, the outer
			// ones checkered.
			case "ISOTOPE" -> (x != LEFT && x != RIGHT) || ((x + y) & 1) == 0;
			// A neutron source is a capsule in the inner columns only.
			case "SOURCE" -> x != LEFT && x != RIGHT;
			// An unstable charge is speckled; the hash keeps the speckle the same on every build.
			case "UNSTABLE" -> Math.floorMod(x * 7 + y * 13 + x * y, 5) != 0;
			default -> throw new IllegalArgumentException("Unknown fuel purity " + purity);
		};
	}

	/** Writes the quad over pixels x0..x1-1 of row y at offset at, facing front or back. */
	private static void quad(float[] vertices, int at, int x0, int x1, int y, boolean front) {
		// Pixels become item-space fractions: row y = 2 spans 2/16..3/16 vertically.
		float left = x0 / 16F, right = x1 / 16F, bottom = y / 16F, top = (y + 1) / 16F;
		// Counter-clockwise as seen from the side the quad faces.
		float[][] corners = front
			? new float[][]{{left, bottom}, {right, bottom}, {right, top}, {left, top}}
			: new float[][]{{right, bottom}, {left, bottom}, {left, top}, {right, top}};
		for (int v = 0; v < 4; v++) {
			int base = at + v * 8;
			vertices[base] = corners[v][0];
			vertices[base + 1] = corners[v][1];
			vertices[base + 2] = front ? FRONT : BACK;
			vertices[base + 3] = corners[v][0];
			// v is flipped because sprite v runs downward, so the bottom edge of row 2 gets v = 1
			// - 2/16.
			vertices[base + 4] = 1F - corners[v][1];
			// The normal points straight along z: +1 for the front face and -1 for the back.
			vertices[base + 5] = 0F;
			vertices[base + 6] = 0F;
			vertices[base + 7] = front ? 1F : -1F;
		}
	}
}
