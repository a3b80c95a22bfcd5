package com.cytavo.client.render;

import java.util.Random;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The DFC core's flare cloud: 300 spikes from a fixed seed, each with its own orientation, length and
 * width. One matrix is carried through all spikes, so each orientation builds on the previous one; the
 * order of the random calls decides the shape.
 */
final class DfcFlareGeometry {

	/**
	 * Four floats per vertex: x, y, z, then 0 at the apex and 1 at the spike's far end. Each spike has
	 * three sides of four vertices each, starting and ending at the apex.
	 */
	static final float[] VERTICES = build();

	private DfcFlareGeometry() {
	}

	private static float[] build() {
		// A fixed seed rebuilds the same cloud every time.
		Random random = new Random(432);
		Matrix4f matrix = new Matrix4f();
		// 300 spikes × 3 sides × 4 vertices × 4 floats = 14 400 floats.
		float[] vertices = new float[300 * 12 * 4];
		int at = 0;
		for (int spike = 0; spike < 300; spike++) {
			// The rotations build up on the same matrix, five random angles per spike, so
			// reordering any draw changes every later spike.
			matrix.rotateX((float) Math.toRadians(random.nextFloat() * 360F));
			matrix.rotateY((float) Math.toRadians(random.nextFloat() * 360F));
			matrix.rotateZ((float) Math.toRadians(random.nextFloat() * 360F));
			matrix.rotateX((float) Math.toRadians(random.nextFloat() * 360F));
			matrix.rotateY((float) Math.toRadians(random.nextFloat() * 360F));
			// Length falls in [15, 35) and taper in [3, 5).
			float length = random.nextFloat() * 20 + 15;
			float taper = random.nextFloat() * 2 + 3;
			Vector3f[] points = new Vector3f[]{
					new Vector3f(),
					new Vector3f(-0.866f * taper, length, -0.5f * taper),
					new Vector3f(0.866f * taper, length, -0.5f * taper),
					new Vector3f(0, length, taper)
			};
			for (Vector3f point : points) matrix.transformPosition(point);
			for (int side = 0; side < 3; side++) {
				// Corners are the apex, the side's first point, the next point and the apex again:
				// side 0 gives 0,1,2,0 and side 2 gives 0,3,1,0.
				for (int corner : new int[]{0, side + 1, (side + 1) % 3 + 1, 0}) {
					Vector3f point = points[corner];
					vertices[at++] = point.x;
					vertices[at++] = point.y;
					vertices[at++] = point.z;
					vertices[at++] = corner == 0 ? 0F : 1F;
				}
			}
		}
		return vertices;
	}
}
