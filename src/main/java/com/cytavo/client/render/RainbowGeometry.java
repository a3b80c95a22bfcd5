package com.cytavo.client.render;

import com.hbm.client.render.flywheel.PackedQuadMesh;

import dev.engine_room.flywheel.api.model.Mesh;

import net.minecraft.util.ARGB;

/** Nine nested open square prisms, four units long, each shell slightly
 * wider than the last, together with their colours. */
public final class RainbowGeometry {
	/**
	 * The static block fills both arrays. Offsets go from 0 up by 0.015 per layer, so layer 8 is
	 * about 0.12.
	 */
	public static final float[] OFFSETS = new float[9];
	public static final float[][] VERTICES = new float[9][];

	/** Channels set in the flags stay full; the others fade out towards the outer shells. */
	public static int color(int flags, int layer) {
		return ARGB.colorFromFloat(1.0F, channel(flags, 0, layer), channel(flags, 1, layer), channel(flags, 2, layer));
	}

	private static float channel(int flags, int hue, int layer) {
		// Unset channels fade linearly with the offset. Layer 4 (0.06) gives 0.5, and layer 8
		// (0.12) is close to 0. Math.max keeps the result from going negative.
		return (flags & (1 << hue)) != 0 ? 1.0F : Math.max(0.0F, 1.0F - OFFSETS[layer] * 8.333F);
	}

	public static Mesh mesh(int layer) {
		// Every four vertices form one quad.
		PackedQuadMesh.Builder builder = PackedQuadMesh.builder(4);
		float[] v = VERTICES[layer];
		for (int i = 0; i < v.length; i += 3) builder.vertex(v[i], v[i + 1], v[i + 2], -1);
		return builder.build();
	}

	static {
		float offset = 0.0F;
		// Each layer gets four side faces, at x = +offset, y = -offset, x = -offset and y =
		// +offset, running from z 0 to 4 with no end caps. Layer 0 has offset 0, so its faces have
		// zero width.
		for (int layer = 0; layer < 9; ++layer) {
			OFFSETS[layer] = offset;
			VERTICES[layer] = new float[] {
				offset, -offset, 0.0F,
				offset, offset, 0.0F,
				offset, offset, 4.0F,
				offset, -offset, 4.0F,
				-offset, -offset, 0.0F,
				offset, -offset, 0.0F,
				offset, -offset, 4.0F,
				-offset, -offset, 4.0F,
				-offset, offset, 0.0F,
				-offset, -offset, 0.0F,
				-offset, -offset, 4.0F,
				-offset, offset, 4.0F,
				offset, offset, 0.0F,
				-offset, offset, 0.0F,
				-offset, offset, 4.0F,
				offset, offset, 4.0F
			};
			offset += 0.015F;
		}
	}
}
