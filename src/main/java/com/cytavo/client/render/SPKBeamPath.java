package com.cytavo.client.render;

import com.hbm.render.util.Vertices;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.util.Mth;

/**
 * Caches a seeded, slightly displaced SPK beam centreline so that it is only
 * rebuilt when its parameters change.
 */
final class SPKBeamPath {
	private final Random random = new Random();
	double[] x = new double[0];
	double[] y = new double[0];
	double[] z = new double[0];
	int count;
	/**
	 * The -1 values make the first valid call always rebuild.
	 */
	private int previousSeed = -1;
	private int previousSegments = -1;
	private double previousLength = -1;
	/**
	 * @param length beam length
	 * @param segments number of segments
	 * @param seed displacement seed
	 * @return whether geometry changed
	 */
	boolean update(double length,int segments,int seed) {
		return update(length,segments,seed,true);
	}
	private boolean previousImproved;

	boolean update(double length,int segments,int seed,boolean improved) {
		if (length == previousLength && segments == previousSegments && seed == previousSeed && improved == previousImproved)
			return false;
		previousLength = length; previousSegments = segments; previousSeed = seed; previousImproved = improved;
		if (segments <= 0 || length <= 0)
			throw new IllegalArgumentException("Empty SPK beam");
		// The arrays only ever grow. count, not the array length, says how many points are valid.
		if (x.length <= segments) {
			x = new double[segments + 1];
			y = new double[segments + 1];
			z = new double[segments + 1];
		}
		count = 0;
		random.setSeed(seed);
		double step = length / segments;
		for (int index = 0; index <= segments; ++index) {
			double dx = 0;
			double dz = 0;
			// improved paths keep both ends centred and randomly drop inner points
			if (!improved || (index != 0 && index != segments)) {
				// distance and angle are drawn before the skip test, so a given seed always gives
				// the same sequence of draws.
				float distance = improved ? random.nextFloat() : 1;
				float angle = (float)(Math.PI * 2 * random.nextFloat());
				// About one inner point in three is dropped, so count can be less than segments +
				// 1.
				if (improved && random.nextInt(3) == 0)
					continue;
				// Offsets are at most 0.0625. Non-improved paths use the full 0.0625 at every
				// point, ends included.
				dx = 0.0625 * distance * Mth.cos(angle);
				dz = -0.0625 * distance * Mth.sin(angle);
			}
			x[count] = dx; y[count] = step * index; z[count++] = dz;
		}
		return true;
	}
	void write(PoseStack.Pose pose,VertexConsumer consumer) {
		// Each pair of neighbouring points becomes two nested prisms. The outer prism has twice
		// the radius of the inner one.
		for (int index = 1; index < count; ++index) for (int layer = 1; layer <= 2; ++layer) {
			float radius = layer * 0.0208125F;
			int color = layer == 1 ? 0xFF9A9A9A : 0xFF64001E;
			Vertices.emitOpenPrism(consumer,pose,x[index-1],y[index-1],z[index-1],x[index],y[index],z[index],radius,color);
		}
	}
}
