/*
 * Generates and caches the points of one beam's center line along local +Y, then writes them as
 * nested prisms. update rebuilds the x, y and z arrays only when a parameter has changed. write
 * draws layered prisms between each pair of consecutive points up to count.
 */
package com.cytavo.client.render;

import com.hbm.render.util.Vertices;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.util.Mth;

/** One beam's jittered center line. */
public final class DfcBeamPath {
	public enum Wave {STRAIGHT, SPIRAL, RANDOM}

	private final Random random = new Random();
	double[] x = new double[0];
	double[] y = new double[0];
	double[] z = new double[0];
	int count;
	private double length = -1;
	private int segments = -1;
	private int seed;
	private float radius;
	private Wave wave;

	public boolean update(double length, int segments, int seed, float radius, Wave wave) {
		if (length == this.length && segments == this.segments && seed == this.seed && radius == this.radius && wave == this.wave) return false;
		this.length = length;
		this.segments = segments;
		this.seed = seed;
		this.radius = radius;
		this.wave = wave;
		if (segments <= 0 || length <= 0) throw new IllegalArgumentException("Empty DFC beam");
		// The arrays grow only when they are too small for segments + 1 points; otherwise they are
		// reused, and count marks how many entries are valid.
		if (x.length <= segments) {
			x = new double[segments + 1];
			y = new double[segments + 1];
			z = new double[segments + 1];
		}
		count = 0;
		random.setSeed(seed);
		double step = length / segments;
		for (int i = 0; i <= segments; i++) {
			double px = 0, pz = 0;
			// STRAIGHT keeps every point on the axis, and RANDOM keeps both end points there, so
			// after a successful update count is at least 2.
			if (wave != Wave.STRAIGHT && !(wave == Wave.RANDOM && (i == 0 || i == segments))) {
				if (wave == Wave.SPIRAL) {
					// The seed, read as degrees, sets the starting angle, and each point turns a
					// further 45 degrees; with seed 0, point 2 sits at (0, -radius).
					float turn = 3.1415927f * seed / 180;
					float twist = 0.7853982f * i;
					double firstX = (double)radius * Mth.cos(turn);
					double firstZ = -(double)radius * Mth.sin(turn);
					px = firstX * Mth.cos(twist) + firstZ * Mth.sin(twist);
					pz = firstZ * Mth.cos(twist) - firstX * Mth.sin(twist);
				} else {
					float progress = random.nextFloat();
					double offset = (double)radius * progress;
					float turn = (float)(6.283185307179586 * random.nextFloat());
					// About one inner point in three is dropped after its two draws. Because y
					// uses i rather than count, a gap leaves a longer straight span between its
					// neighbors.
					if (random.nextInt(3) == 0) continue;
					px = offset * Mth.cos(turn);
					pz = -offset * Mth.sin(turn);
				}
			}
			x[count] = px;
			y[count] = step * i;
			z[count] = pz;
			count++;
		}
		return true;
	}

	public void write(PoseStack.Pose pose, VertexConsumer consumer, int layers, float thickness, int outerColor,
			int innerColor) {
		for (int i = 1; i < count; i++)
			for (int layer = 1; layer <= layers; layer++) {
				// Widths grow evenly to the full thickness, so 3 layers of thickness 0.3 give 0.1,
				// 0.2 and 0.3, the narrowest in innerColor and the widest in outerColor. A single
				// layer uses outerColor alone, which avoids dividing by zero.
				float width = thickness / layers * layer;
				int color = layers == 1 ? outerColor : interpolate(innerColor, outerColor, (float)(layer - 1) / (layers - 1));
				color |= 0xFF000000;
				double ax = x[i - 1];
				double ay = y[i - 1];
				double az = z[i - 1];
				double bx = x[i];
				double by = y[i];
				double bz = z[i];
				Vertices.emitOpenPrism(consumer, pose, ax, ay, az, bx, by, bz, width, color);
			}
	}

	/**
	 * Blends red, green and blue separately, truncating each result; the alpha comes out as zero,
	 * so write sets it to 0xFF. Blending 0x000000 toward 0x0000FF at 0.5 gives 0x00007F.
	 */
	private static int interpolate(int a, int b, float delta) {
		int result = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			float c = (a >> shift) & 0xFF, d = (b >> shift) & 0xFF;
			result |= (int)(c + (d - c) * delta) << shift & 0xFF << shift;
		}
		return result;
	}
}
