/*
 * Builds render transforms for a ring of twelve funnels around the block centre, each placed 30
 * degrees further round, starting at 45 degrees. write also tilts every funnel by the interpolated
 * opening angle about a hinge point, while writeItem produces the untilted ring with no
 * translation. The root matrix is overwritten and used as scratch in both methods.
 */
package com.cytavo.blockentity.machine.apr;

import org.joml.Matrix4f;

/** Poses for the twelve funnels, spaced 30 degrees apart around the centre. */
public final class APRFunnelPoses {

	public static final int COUNT = 12;
	private static final float FIRST = (float) Math.toRadians(15);
	private static final float STEP = (float) Math.toRadians(30);

	private APRFunnelPoses() { }

	/**
	 * Maps an opening of 10 to 0 and 100 to 1 through a power of 1.25, interpolates by
	 * partialTick, and scales the result to 60 degrees. An opening of 100 gives 60 degrees.
	 */
	public static float angle(double previousOpening, double openingLevel, float partialTick) {
		double previous = Math.pow((previousOpening - 10) / 90, 1.25);
		double current = Math.pow((openingLevel - 10) / 90, 1.25);
		return (float)(60 * (previous + (current - previous) * partialTick));
	}

	public static void write(Matrix4f root, Matrix4f[] funnels, double previousOpening, double openingLevel,
							 float partialTick) {
		float angle = (float)Math.toRadians(-angle(previousOpening, openingLevel, partialTick));
		root.translation(0.5f, 0f, 0.5f).rotateY(FIRST);
		for (int i = 0; i < COUNT; i++) {
			// The step is applied before copying, so funnel 0 already sits at 15 + 30 = 45
			// degrees.
			root.rotateY(STEP);
			// Translating out, rotating, then translating back makes the tilt pivot about the
			// funnel's hinge rather than its origin.
			funnels[i].set(root).translate(0f, -0.25f, -1.44889f).rotateX(angle).translate(0f, 0.25f, 1.44889f);
		}
	}

	public static void writeItem(Matrix4f root, Matrix4f[] funnels) {
		root.identity().rotateY(FIRST);
		for (int i = 0; i < COUNT; i++) {
			root.rotateY(STEP);
			funnels[i].set(root);
		}
	}
}
