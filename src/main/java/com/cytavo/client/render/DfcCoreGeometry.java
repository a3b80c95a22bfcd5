package com.cytavo.client.render;

import com.hbm.render.util.Vertices;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.ARGB;

/**
 * Core-effect geometry emitters. The flare vertex table lives in {@link DfcFlareGeometry}; these write it and the tube
 * into a VertexConsumer.
 */
public final class DfcCoreGeometry {
	private DfcCoreGeometry() {}

	/**
	 * Hadron flare: each table entry is x, y, z and a flag; flagged vertices take the given color, the rest are white.
	 */
	public static void flare(PoseStack.Pose pose, VertexConsumer buffer, int color) {
		float[] v = DfcFlareGeometry.VERTICES;
		// The table length must be a multiple of 4, or v[i + 3] goes out of bounds.
		for (int i = 0; i < v.length; i += 4) {
			// Only the RGB bytes of color are kept.
			int modulate = v[i + 3] == 0 ? -1 : (color & 0xFFFFFF);
			Vertices.emit(buffer, pose, v[i], v[i + 1], v[i + 2], modulate, 0, 0, LightTexture.FULL_BRIGHT, 0, 1, 0);
		}
	}

	/**
	 * One fusion lightning: an 8-sided tube of 6 segments along -Z, its radius easing from start to end radius and its
	 * alpha rising along the length; V scrolls with {@link DfcCoreSnapshot.Tube#scroll()}.
	 */
	static void tube(PoseStack.Pose pose, VertexConsumer buffer, DfcCoreSnapshot.Tube tube) {
		final int sides = 8, segments = 6;
		// This builds one quad per segment and side, 6 × 8 × 4 = 192 vertices. Corners 0 and 1 lie
		// on ring seg + 1, and corners 2 and 3 on ring seg.
		for (int seg = 0; seg < segments; seg++) for (int side = 0; side < sides; side++) for (int corner = 0; corner < 4; corner++) {
			boolean nearEnd = corner < 2;
			// At side 7, s becomes 8 and theta becomes 2π, the same point as side 0, which closes
			// the tube while U reaches 1.
			int s = corner == 1 || corner == 2 ? side + 1 : side;
			double ringAt = seg + (nearEnd ? 1 : 0);
			// The square root makes the radius change fastest near the start. Ring 1 of 6 is
			// already sqrt(1/6) ≈ 0.41 of the way.
			double radius = tube.startRadius() + (tube.endRadius() - tube.startRadius()) * Math.sqrt(ringAt / segments);
			double theta = s / (double) sides * Math.PI * 2;
			float x = (float)(-Math.sin(theta) * radius);
			float y = (float)(Math.cos(theta) * radius);
			float z = (float)(-tube.distance() * (ringAt / segments));
			// Alpha runs from 0 at ring 0 to 1 at ring 6. The tint is fixed.
			int modulate = ARGB.colorFromFloat((float)(ringAt / segments), 1 * 0.173f, 1 * 0.549f, 1 * 0.788f);
			Vertices.emit(buffer, pose, x, y, z, modulate, corner == 1 || corner == 2 ? 1 : 0,
					(nearEnd ? 1 : 0) + tube.scroll(), LightTexture.FULL_BRIGHT, 0, 1, 0);
		}
	}
}
