/*
 * Builds sixteen octaves of 2D gradient noise from a random stream and sums them into one depth
 * value per quart column; shaped() then passes that sum through SellacityHeightMath.shapeDepth.
 * Both constructors go through initialize, which draws numbers in a fixed order to fill the
 * per-octave permutation tables and offsets that raw and sample later read.
 */
package com.cytavo.world.gen.sellacity;

import java.util.Random;
import java.util.function.DoubleSupplier;
import java.util.function.IntUnaryOperator;

/**
 * Quart-precision Perlin depth noise.
 */
public final class SellacityDepthNoise {
	private static final int[] GX = {1,-1,1,-1,1,-1,1,-1,0,0,0,0,1,0,-1,0};
	private static final int[] GZ = {0,0,0,0,1,1,-1,-1,1,1,-1,-1,0,1,0,-1};
	/**
	 * Sixteen blocks of 512 entries, one per octave, where the second half of each block mirrors
	 * the first so that lookups at px + 1 or left + 1 past 255 stay inside the block.
	 */
	private final int[] permutations = new int[512 * 16];
	/**
	 * One x and z offset pair per octave, added to the coordinates before sampling.
	 */
	private final double[] offsets = new double[16 * 2];

	public SellacityDepthNoise(long seed) {
		Random random = new Random(seed);
		initialize(random::nextInt, random::nextDouble);
	}

	public SellacityDepthNoise(IntUnaryOperator integers, DoubleSupplier doubles) {
		initialize(integers, doubles);
	}

	private void initialize(IntUnaryOperator integers, DoubleSupplier doubles) {
		// The 54 negative octaves make the same draws as real ones but store nothing, so octaves 0
		// to 15 are built from the stream only after those draws; changing the count shifts every
		// stored table.
		for (int octave = -54; octave < 16; octave++) {
			double x = doubles.getAsDouble() * 256.0;
			// The middle draw of each triple is consumed but unused, which keeps the stream
			// position in step.
			doubles.getAsDouble();
			double z = doubles.getAsDouble() * 256.0;
			if (octave < 0) {
				for (int index = 0; index < 256; index++) integers.applyAsInt(256 - index);
				continue;
			}

			int base = octave * 512;
			offsets[octave * 2] = x;
			offsets[octave * 2 + 1] = z;
			for (int index = 0; index < 256; index++) permutations[base + index] = index;
			for (int index = 0; index < 256; index++) {
				// Shuffle step: with Random::nextInt the bound is 256 - index, so other lies in
				// index..255, e.g. index 250 picks from 250 to 255.
				int other = index + integers.applyAsInt(256 - index);
				int value = permutations[base + index];
				permutations[base + index] = permutations[base + other];
				permutations[base + other] = value;
				permutations[base + index + 256] = permutations[base + index];
			}
		}
	}

	public double raw(int quartX, int quartZ) {
		double result = 0.0;
		double frequency = 1.0;
		// Each octave halves the frequency and its weight 1/frequency doubles, so octave 15
		// samples at 200/32768 per quart and counts 32768 times as much as octave 0.
		for (int octave = 0; octave < 16; octave++) {
			double x = wrap(quartX * frequency * 200.0);
			double z = wrap(quartZ * frequency * 200.0);
			result += sample(octave, x, z) * (1.0 / frequency);
			frequency /= 2.0;
		}
		return result;
	}

	public double shaped(int quartX, int quartZ) {
		return SellacityHeightMath.shapeDepth(raw(quartX, quartZ));
	}

	private static double wrap(double value) {
		long floor = (long)value;
		if (value < floor) floor--;
		// Keeps the fraction and reduces the integer part modulo 0x1000000, e.g. 16777217.5
		// becomes 1.5, so the sampled coordinate stays small.
		return value - floor + floor % 0x1000000L;
	}

	private static int floor(double value) {
		int result = (int)value;
		return value < result ? result - 1 : result;
	}

	private static double fade(double value) {
		return value * value * value * (value * (value * 6.0 - 15.0) + 10.0);
	}

	private static double lerp(double t, double a, double b) {
		return a + t * (b - a);
	}

	private static double grad2(int index, double x, double z) {
		int gradient = index & 0xF;
		return GX[gradient] * x + GZ[gradient] * z;
	}

	private static double grad(int index, double x, double z) {
		int gradient = index & 0xF;
		return GX[gradient] * x + 0.0 + GZ[gradient] * z;
	}

	private double sample(int octave, double x, double z) {
		x += offsets[octave * 2];
		z += offsets[octave * 2 + 1];
		int ix = floor(x);
		int iz = floor(z);
		x -= ix;
		z -= iz;
		int base = octave * 512;
		int px = ix & 255;
		int pz = iz & 255;
		int left = permutations[base + permutations[base + px]] + pz;
		int right = permutations[base + permutations[base + px + 1]] + pz;
		// Bilinear blend of the four corner gradients, using the faded x fraction along x and then
		// the faded z fraction along z.
		double a = lerp(fade(x), grad2(permutations[base + left], x, z), grad(permutations[base + right], x - 1.0, z));
		double b = lerp(fade(x), grad(permutations[base + left + 1], x, z - 1.0), grad(permutations[base + right + 1], x - 1.0, z - 1.0));
		return lerp(fade(z), a, b);
	}
}
