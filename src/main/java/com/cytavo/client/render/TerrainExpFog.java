/*
 * Packs an exponential terrain fog density and its flag bits into an 8-byte record in native byte
 * order, at an offset the caller gives. The buffer's position is left just past the record.
 */
package com.cytavo.client.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TerrainExpFog {
	public enum EdgeRamp { SOURCE_ONLY, KEEP_VANILLA }
	public enum Darkness { EXP_REPLACES_RANGE, COMBINE_RANGES }

	public static final int NATIVE_PREFIX = 40;
	public static final int SODIUM_PREFIX = 184;
	/**
	 * Holds one record after the native prefix, so 40 + 8 = 48 bytes.
	 */
	public static final int NATIVE_SIZE = NATIVE_PREFIX + 8;
	public static final int EXP = 1;
	public static final int EDGE = 2;
	public static final int DARKNESS = 4;
	public static boolean fogEnabled = true;

	private TerrainExpFog() {}

	public static int flags(float density, boolean darkness) {
		assert Float.isFinite(density) && density >= 0f;
		// For example, density 0.02 with darkness gives 1 | 2 | 4 = 7, and zero density gives 0.
		return density > 0f ? EXP | EDGE | (darkness ? DARKNESS : 0) : 0;
	}

	public static void write(ByteBuffer out, int at, float density,
			EdgeRamp edge, Darkness darkness, boolean darknessSelected) {
		assert Float.isFinite(density) && density >= 0f;
		int flags = density > 0f ? EXP : 0;
		if (density > 0f && edge == EdgeRamp.KEEP_VANILLA) flags |= EDGE;
		if (density > 0f && darknessSelected && darkness == Darkness.COMBINE_RANGES) flags |= DARKNESS;
		// order() changes the buffer's own byte order, which stays set for later users.
		out.order(ByteOrder.nativeOrder()).putFloat(at, density).putInt(at + 4, flags);
		out.position(at + 8);
	}

	public static void clear(ByteBuffer out, int at) {
		out.order(ByteOrder.nativeOrder()).putFloat(at, 0f).putInt(at + 4, 0);
		out.position(at + 8);
	}
}
