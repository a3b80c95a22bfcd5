package com.cytavo.world;

import com.hbm.blocks.ModBlocks;
import com.cytavo.client.ForeignBakedBy;
import com.cytavo.client.model.SellafieldModel;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** Colour remapping, texture variants and model registration for the Sellafield blocks. */
public final class SellafieldAppearance {
	public static final Identifier SPRITE_SOURCE = Identifier.parse("cytavo:sellafield");

	/** Light and dark source colours for each of the six levels. */
	private static final int[][] SOURCE_COLORS = {
		{ 0x4C7939, 0x41463F },
		{ 0x418223, 0x3E443B },
		{ 0x338C0E, 0x3B5431 },
		{ 0x1C9E00, 0x394733 },
		{ 0x02B200, 0x37492F },
		{ 0x00D300, 0x324C26 }
	};
	/**
	 * Per-level ramp endpoints for levels 0 to 5, filled once by the static block below.
	 */
	private static final int[] LIGHT = new int[6];
	private static final int[] DARK = new int[6];

	static {
		for (int level = 0; level < 6; level++) {
			// Temperature grows with level, from 1/6 × 0.85 ≈ 0.14 at level 0 to 0.85 at level 5.
			// Dark endpoints use at most 0.35.
			LIGHT[level] = endpoint(SOURCE_COLORS[level][0], (level + 1) / 6.0 * 0.85);
			DARK[level] = endpoint(SOURCE_COLORS[level][1], (level + 1) / 6.0 * 0.35);
		}
	}

	private SellafieldAppearance() { }

	/** Builds one ramp endpoint from a source colour's green and blue channels, shifted by the temperature. */
	private static int endpoint(int rgb, double temperature) {
		// The source red is ignored. Output red is the source green, blue is kept, and green moves
		// from blue toward green. For 0x4C7939 at 0.14 this gives 0x794339.
		double green = (rgb >>> 8 & 255) / 255.0;
		double blue = (rgb & 255) / 255.0;
		int r = (int)Math.round(green * 255.0);
		int g = (int)Math.round((blue + (green - blue) * Math.pow(temperature, 0.75) * 0.65) * 255.0);
		int b = (int)Math.round(blue * 255.0);
		return r << 16 | g << 8 | b;
	}

	public static int remap(int argb, int level) {
		// Level must be 0 to 5, or the array lookup throws.
		int light = LIGHT[level];
		int dark = DARK[level];
		// Maps the fixed source shades 0x85 (light) and 0x43 (dark) onto this level's endpoints.
		// Alpha is kept.
		int r = channel(argb >>> 16 & 255, 0x85, 0x43, light >>> 16 & 255, dark >>> 16 & 255);
		int g = channel(argb >>> 8 & 255, 0x83, 0x43, light >>> 8 & 255, dark >>> 8 & 255);
		int b = channel(argb & 255, 0x84, 0x43, light & 255, dark & 255);
		return argb & 0xFF000000 | r << 16 | g << 8 | b;
	}

	private static int channel(int component, int sourceLight, int sourceDark, int light, int dark) {
		// Linear map between the endpoints. Results outside 0 to 255 wrap modulo 256 rather than
		// clamp.
		return (int)(light + (double)(component - sourceLight) / (sourceDark - sourceLight) * (dark - light)) & 255;
	}

	/** Deterministically picks one of the four texture variants from the block position. */
	public static int variant(BlockPos position) {
		// Same position always yields the same variant. Only bits 16 and 17 of the mixed value are
		// used.
		long value = (long)position.getX() * 3129871L ^ (long)position.getY() * 116129781L ^ (long)position.getZ();
		value = value * value * 42317861L + value * 11L;
		return (int)(value >> 16) & 3;
	}

	/** Variant zero keeps the unsuffixed texture name. */
	public static Identifier source(int variant) {
		if (variant < 0 || variant >= 4)
			throw new IllegalArgumentException("Sellafield texture variant " + variant);
		return Identifier.parse("cytavo:block/sellafield_slaked" + (variant == 0 ? "" : "_" + variant));
	}

	public static Identifier sprite(int level, int variant) {
		// For example, level 2 with variant 1 gives cytavo:block/sellafield_slaked_1-2-1.
		return source(variant).withSuffix("-" + level + "-" + variant);
	}

	public static void register() {
		ForeignBakedBy.declare(ModBlocks.SELLAFIELD, () -> new SellafieldModel.Family(true));
		ForeignBakedBy.declare(ModBlocks.SELLAFIELD_SLAKED, () -> new SellafieldModel.Family(false));
		ForeignBakedBy.declare(ModBlocks.SELLAFIELD_BEDROCK, () -> new SellafieldModel.Family(false));
	}
}
