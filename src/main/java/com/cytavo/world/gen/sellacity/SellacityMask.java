package com.cytavo.world.gen.sellacity;

import java.util.Random;
import java.util.function.DoubleSupplier;
import java.util.function.IntUnaryOperator;

/**
 * A noise mask over quart coordinates: scattered core cells gated by simplex noise, a
 * margin stage, a widened footprint stage and a ladder of zoom stages that doubles the
 * resolution each step. {@link #at} caches whole 16x16 tiles; {@link #area} computes
 * arbitrary rectangles.
 */
public final class SellacityMask {
	/** Permutation tables for four simplex octaves, doubled for wrap-free indexing. */
	private final int[] permutations = new int[4 * 512];

	// Cache of 8x8 tiles, each 16x16 quart cells.
	private static final int TILE = 16;
	/**
	 * Slots are picked by the low three bits of each tile coordinate, so tiles eight apart share a
	 * slot and evict each other; keys hold the full coordinates to tell them apart.
	 */
	private final long[] keys = new long[8 * 8];
	private final byte[] tiles = new byte[8 * 8 * TILE * TILE];
	private long valid;

	/** Builds the mask from a seeded {@link Random}. */
	public SellacityMask(long seed) {
		Random random = new Random(seed);
		this.initialize(random::nextInt, random::nextDouble);
	}

	public SellacityMask(IntUnaryOperator integers, DoubleSupplier doubles) {
		this.initialize(integers, doubles);
	}

	/**
	 * Fills the permutation tables: per octave, three discarded doubles and a shuffle
	 * whose swap offset is a fresh uniform int per index.
	 */
	private void initialize(IntUnaryOperator integers, DoubleSupplier doubles) {
		for (int octave = 0; octave < 4; octave++) {
			int offset = octave * 512;
			// Three doubles are drawn and discarded per octave.
			doubles.getAsDouble();
			doubles.getAsDouble();
			doubles.getAsDouble();
			for (int index = 0; index < 256; index++) {
				this.permutations[offset + index] = index;
			}
			for (int index = 0; index < 256; index++) {
				// With Random::nextInt the bound 256 - index gives other in [index, 256), a
				// Fisher-Yates shuffle.
				int other = index + integers.applyAsInt(256 - index);
				int temp = this.permutations[offset + index];
				this.permutations[offset + index] = this.permutations[offset + other];
				this.permutations[offset + other] = temp;
				// Position index is final once its swap is done, because later swaps only touch
				// higher positions, so the mirror copy is safe here.
				this.permutations[offset + index + 256] = this.permutations[offset + index];
			}
		}
	}

	/** Returns the mask value of one quart cell. */
	public int at(int quartX, int quartZ) {
		int tileX = Math.floorDiv(quartX, TILE);
		int tileZ = Math.floorDiv(quartZ, TILE);
		// tileZ is masked so a negative value does not sign-extend over tileX in the high half.
		long key = ((long) tileX << 32) | (tileZ & 0xffffffffL);
		int slot = (tileX & 7) | ((tileZ & 7) << 3);
		int index = Math.floorMod(quartX, TILE) + Math.floorMod(quartZ, TILE) * TILE;
		synchronized (this) {
			if ((this.valid & (1L << slot)) != 0 && this.keys[slot] == key)
				return this.tiles[slot * TILE * TILE + index];
		}
		// Computed outside the lock, so two threads may build the same tile; the result depends
		// only on coordinates and permutations, so either copy is correct.
		byte[] grid = this.area(tileX * TILE, tileZ * TILE, TILE, TILE);
		synchronized (this) {
			System.arraycopy(grid, 0, this.tiles, slot * TILE * TILE, TILE * TILE);
			this.keys[slot] = key;
			this.valid |= 1L << slot;
		}
		return grid[index];
	}

	/** Generates a {@code width * height} grid of mask values, row by row along z. */
	public byte[] area(int quartX, int quartZ, int width, int height) {
		// Stage chain: 10 zoom, 9 expand, 8-6 zoom, 5 separate, 4-1 zoom, 0 core. One core cell
		// spans 128 stage-9 cells and 256 quarts.
		return this.grid(10, quartX, quartZ, width, height);
	}

	/** Computes one stage of the mask for a rectangle; unlisted stages are zoom stages. */
	private byte[] grid(int stage, int x, int z, int width, int height) {
		return switch (stage) {
		case 0 -> this.core(x, z, width, height);
		case 5 -> this.separate(x, z, width, height);
		case 9 -> this.expand(x, z, width, height);
		default -> this.zoom(stage, x, z, width, height);
		};
	}

	// --- Position hashing. ---

	private static long step(long value) {
		return value * (value * 6364136223846793005L + 1442695040888963407L);
	}

	private static long seed(long x, long y) {
		long value = x;
		value = step(value) + y;
		value = step(value) + x;
		return step(value) + y;
	}

	/** Maps a hashed state to {@code [0, mod)}. */
	private static int choose(long seed, int mod) {
		// The remainder of a negative state is negative; it is shifted back into range.
		int result = (int) ((seed >> 24) % mod);
		return result < 0 ? result + mod : result;
	}

	// --- Stage 0: scattered, isolated core cells. ---

	/** One candidate cell per 3x3 block, kept where the noise is positive and no neighbour is set. */
	private byte[] core(int x, int z, int width, int height) {
		// A one-cell border lets every output cell see all eight neighbours.
		int inW = width + 2;
		byte[] xm = new byte[inW * (height + 2)];
		for (int i = 0; i < width + 2; i++) {
			for (int j = 0; j < height + 2; j++) {
				long cx = (long) x + i - 1L;
				long cz = (long) z + j - 1L;
				// The noise below is sampled at cx * 128 + 64, the centre of this cell in stage-9
				// coordinates.
				long seed = step(seed(cx / 3, cz / 3));
				int florA = Math.floorMod(cx, 3);
				int florB = Math.floorMod(cz, 3);
				if (choose(seed, 3) == florA && choose(step(seed), 3) == florB
						&& this.noise(cx * 128 + 64, cz * 128 + 64) > 0)
					xm[i + j * inW] = 1;
			}
		}
		byte[] result = new byte[width * height];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int indexXm = i + 1 + (j + 1) * inW;
				if (xm[indexXm] == 0)
					continue;
				boolean valid = true;
				for (int ii = -1; ii <= 1 && valid; ii++) {
					for (int jj = -1; jj <= 1 && valid; jj++) {
						if (ii == 0 && jj == 0)
							continue;
						int sample = xm[indexXm + ii + jj * inW];
						if (sample > 0)
							valid = false;
					}
				}
				if (valid)
					result[i + j * width] = 1;
			}
		}
		return result;
	}

	// --- Stage 5: cells with all four neighbours set become 2, the rest 1. ---

	private byte[] separate(int x, int z, int width, int height) {
		int inW = width + 2;
		// Reads a one-cell border so the four orthogonal neighbours exist for edge cells.
		byte[] xm = this.grid(4, x - 1, z - 1, inW, height + 2);
		byte[] result = new byte[width * height];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int index = i + 1 + (j + 1) * inW;
				if (xm[index] <= 0)
					continue;
				// True only when all four orthogonal neighbours are set.
				boolean edge = xm[index - 1] > 0 && xm[index + 1] > 0 && xm[index - inW] > 0 && xm[index + inW] > 0;
				result[i + j * width] = (byte) (edge ? 2 : 1);
			}
		}
		return result;
	}

	// --- Stage 9: a 129x129 neighbourhood count from a summed-area table, thresholded against the noise. ---

	private byte[] expand(int x, int z, int width, int height) {
		// A 64-cell margin on each side fits a 129x129 window centred on every output cell. The
		// table has a leading zero row and column.
		int inW = width + 128;
		int inH = height + 128;
		int tblW = inW + 1;
		byte[] xm = this.grid(8, x - 64, z - 64, inW, inH);
		int[] table = new int[tblW * (inH + 1)];
		int fil = 129;
		for (int i = 0; i < inH; i++) {
			int sum = 0;
			for (int j = 0; j < inW; j++) {
				if (xm[j + i * inW] > 0)
					sum++;
				table[j + 1 + (i + 1) * tblW] = sum + table[j + 1 + i * tblW];
			}
		}
		byte[] result = new byte[width * height];
		// 129 * 129 / 20 = 832.05, so a fully set window gives a = 20.
		double r2 = fil * fil / 20.0;
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int sum = table[i + fil + (j + fil) * tblW] - table[i + (j + fil) * tblW]
						- table[i + fil + j * tblW] + table[i + j * tblW];
				double a = sum / r2;
				double b = -this.noise((long) x + i, (long) z + j) + 1.5;
				// With noise 0 this subtracts 0.5625, so more than 468 of the 16641 window cells
				// must be set.
				a -= Math.pow(b, 2) / 4;
				if (a > 0) {
					byte var = xm[i + 64 + (j + 64) * inW];
					// Cells that were already set keep 1 or 2; newly covered cells become 3.
					result[i + j * width] = var > 0 ? var : (byte) 3;
				}
			}
		}
		return result;
	}

	// --- Zoom stages: each doubles the resolution of the previous stage. ---

	private byte[] zoom(int stage, int x, int z, int width, int height) {
		// Arithmetic shifts floor-halve negative coordinates. The two extra parent cells cover the
		// right and lower neighbours and an odd start; for width 16 the 18-wide half grid fits
		// offset 1 plus 16.
		int px = x >> 1;
		int pz = z >> 1;
		int pw = (width >> 1) + 2;
		int ph = (height >> 1) + 2;
		int inW = (pw - 1) << 1;
		int inH = (ph - 1) << 1;
		byte[] xm = this.grid(stage - 1, px, pz, pw, ph);
		byte[] half = new byte[inW * inH];
		for (int i = 0; i < ph - 1; i++) {
			for (int j = 0; j < pw - 1; j++) {
				byte va = xm[j + i * pw];
				byte vb = xm[j + (i + 1) * pw];
				byte vc = xm[j + 1 + i * pw];
				byte vd = xm[j + 1 + (i + 1) * pw];
				// Parses as (j + px) << 1. Seeding by absolute coordinates gives the same children
				// whatever rectangle is requested.
				long seed = seed(j + px << 1, i + pz << 1);
				int index = (j << 1) + (i << 1) * inW;
				half[index] = va;
				half[index + inW] = (choose(seed, 2) == 0 ? va : vb);
				seed = step(seed);
				half[index + 1] = (choose(seed, 2) == 0 ? va : vc);
				seed = step(seed);
				// vb is the next row (z + 1) and vc the next column (x + 1).
				half[index + inW + 1] = mode(va, vc, vb, vd, seed);
			}
		}
		byte[] result = new byte[width * height];
		int offX = x & 1;
		int offY = z & 1;
		for (int i = 0; i < height; i++)
			System.arraycopy(half, (i + offY) * inW + offX, result, i * width, width);
		return result;
	}

	/** Picks the most common of four values, falling back to a hashed choice. */
	private static byte mode(byte a, byte b, byte c, byte d, long seed) {
		// Three equal values win. A pair wins only when the other two differ; a 2-2 split falls
		// through to the hashed choice.
		if (b == c && c == d)
			return b;
		if (a == b && a == c)
			return a;
		if (a == b && a == d)
			return a;
		if (a == c && a == d)
			return a;
		if (a == b && c != d)
			return a;
		if (a == c && b != d)
			return a;
		if (a == d && b != c)
			return a;
		if (b == c && a != d)
			return b;
		if (b == d && a != c)
			return b;
		if (c == d && a != b)
			return c;
		return switch (choose(seed, 4)) {
		case 0 -> a;
		case 1 -> b;
		case 2 -> c;
		default -> d;
		};
	}

	// --- Noise. ---

	/** Base noise clamped at zero, plus a finer detail layer scaled by it. */
	private double noise(long x, long z) {
		// The biome value is clamped at zero, and detail is scaled by it, so the result is exactly
		// 0 where biome is 0.
		double biome = this.octaves(x / 10.0 * 0.002, z / 10.0 * 0.002, 2) * 2 - 0.5;
		biome = Math.max(biome, 0);
		double detail = this.octaves(x / 5.0 * 5.53 * 0.002, z / 5.0 * 5.53 * 0.002, 4) * 1 * 0.1 * biome;
		return biome + detail;
	}

	private double octaves(double x, double z, int amount) {
		double result = 0;
		double amp = 1;
		for (int i = 0; i < amount; i++) {
			// Each later octave samples at half the frequency with twice the weight.
			result += this.simplex(i, x * amp, z * amp) / amp;
			amp /= 2;
		}
		return result;
	}

	private static final double SQRT_3 = Math.sqrt(3);
	private static final double F2 = 0.5 * (SQRT_3 - 1);
	private static final double G2 = (3 - SQRT_3) / 6;
	private static final int[] DX = { 1, -1, 1, -1, 1, -1, 1, -1, 0, 0, 0, 0 };
	private static final int[] DZ = { 1, 1, -1, -1, 0, 0, 0, 0, 1, -1, 1, -1 };

	private static int floor(double value) {
		return value > 0 ? (int) value : (int) value - 1;
	}

	private static double corner(int gradient, double x, double z) {
		double corner = Math.max(0.5 - x * x - z * z, 0);
		int gradX = DX[gradient];
		int gradZ = DZ[gradient];
		corner *= corner;
		return corner * corner * (gradX * x + gradZ * z);
	}

	/** 2D simplex noise for one octave. */
	private double simplex(int octave, double x, double z) {
		double f2 = F2 * (x + z);
		int i = floor(x + f2);
		int j = floor(z + f2);
		double g2 = G2 * (i + j);
		double x0 = x - (i - g2);
		double y0 = z - (j - g2);
		int i1;
		int j1;
		if (x0 > y0) {
			i1 = 1;
			j1 = 0;
		} else {
			i1 = 0;
			j1 = 1;
		}
		double x1 = x0 - i1 + G2;
		double y1 = y0 - j1 + G2;
		double x2 = x0 - 1 + 2 * G2;
		double y2 = y0 - 1 + 2 * G2;
		// The doubled table keeps ii + 1 + perm[jj + 1], at most 511, inside this octave's 512
		// entries.
		int ii = i & 255;
		int jj = j & 255;
		int offset = octave * 512;
		// Remainder 12 selects one of the twelve DX/DZ gradients.
		int gi0 = this.permutations[offset + ii + this.permutations[offset + jj]] % 12;
		int gi1 = this.permutations[offset + ii + i1 + this.permutations[offset + jj + j1]] % 12;
		int gi2 = this.permutations[offset + ii + 1 + this.permutations[offset + jj + 1]] % 12;
		return 70 * (corner(gi0, x0, y0) + corner(gi1, x1, y1) + corner(gi2, x2, y2));
	}
}
