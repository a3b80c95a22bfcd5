/*
 * Maps painted-asphalt line combinations to 6-bit masks and back. Each constant's mask comes from
 * the letters of its serialized name through mask(String). The static block indexes the constants
 * in BY_MASK, then points eight unlisted combinations at existing patterns through alias. rotate
 * and mirror permute the bits and resolve the result through fromMask, so they may return an
 * aliased pattern.
 */
package com.cytavo.blocks.generic;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

// The blockstate value of painted asphalt: a 6-bit flag mask of the painted
// lines (x, z, n, s, w, e), with some combinations aliased to others.
public enum AsphaltPattern implements StringRepresentable {
	E("e"),
	W("w"),
	WE("we"),
	S("s"),
	SE("se"),
	SW("sw"),
	SWE("swe"),
	N("n"),
	NE("ne"),
	NW("nw"),
	NWE("nwe"),
	NS("ns"),
	NSE("nse"),
	NSW("nsw"),
	NSWE("nswe"),
	Z("z"),
	ZE("ze"),
	ZW("zw"),
	ZWE("zwe"),
	ZS("zs"),
	ZSE("zse"),
	ZSW("zsw"),
	ZSWE("zswe"),
	ZN("zn"),
	ZNE("zne"),
	ZNW("znw"),
	ZNWE("znwe"),
	ZNS("zns"),
	ZNSE("znse"),
	ZNSW("znsw"),
	X("x"),
	XE("xe"),
	XW("xw"),
	XWE("xwe"),
	XS("xs"),
	XSE("xse"),
	XSW("xsw"),
	XSWE("xswe"),
	XN("xn"),
	XNE("xne"),
	XNW("xnw"),
	XNWE("xnwe"),
	XNS("xns"),
	XNSE("xnse"),
	XNSW("xnsw"),
	XZ("xz"),
	XZE("xze"),
	XZW("xzw"),
	XZS("xzs"),
	XZSE("xzse"),
	XZSW("xzsw"),
	XZN("xzn"),
	XZNE("xzne"),
	XZNW("xznw"),
	XZNSWE("xznswe");

	/**
	 * These bit values match each letter's position in the flag string used by mask(String): x is
	 * 32, down to e at 1.
	 */
	private static final int X_BIT = 32;
	private static final int Z_BIT = 16;
	private static final int N_BIT = 8;
	private static final int S_BIT = 4;
	private static final int W_BIT = 2;
	private static final int E_BIT = 1;
	private static final AsphaltPattern[] BY_MASK;

	static {
		BY_MASK = new AsphaltPattern[64];
		for (AsphaltPattern pattern : values()) {
			BY_MASK[pattern.mask] = pattern;
		}
		// The constants cover 55 of the 63 nonzero masks, and these eight aliases cover the rest,
		// so fromMask returns a pattern for every mask from 1 to 63. Example: xzns is 60 and
		// resolves to XNS, whose mask() is 44.
		alias("xzns","xns");
		alias("xzwe","zwe");
		alias("xnswe","xznswe");
		alias("znswe","xznswe");
		alias("xznse","xnse");
		alias("xzswe","zswe");
		alias("xznwe","znwe");
		alias("xznsw","xnsw");
	}

	private final String name;
	private final int mask;

	AsphaltPattern(String name) {
		this.name = name;
		this.mask = mask(name);
	}

	@Override public String getSerializedName() {
		return this.name;
	}

	public int mask() {
		return this.mask;
	}

	/**
	 * Zero is rejected along with out-of-range values, because no pattern has an empty mask.
	 */
	public static AsphaltPattern fromMask(int mask) {
		if (mask <= 0 || mask >= BY_MASK.length)
			throw new IllegalArgumentException("Invalid asphalt pattern mask " + mask);
		return BY_MASK[mask];
	}

	public static int mask(String name) {
		int value = 0;
		String flags = "xznswe";
		for (int i = 0; i < flags.length(); i++)
			if (name.indexOf(flags.charAt(i)) >= 0)
				value |= 1 << (flags.length() - 1 - i);
		return value;
	}

	private static void alias(String from,String to) {
		BY_MASK[mask(from)] = BY_MASK[mask(to)];
	}

	public AsphaltPattern rotate(Rotation rotation) {
		int quarterTurns = switch (rotation) {
			case NONE -> 0;
			case CLOCKWISE_90 -> 1;
			case CLOCKWISE_180 -> 2;
			case COUNTERCLOCKWISE_90 -> 3;
		};
		int rotated = this.mask;
		// Each quarter turn swaps x and z and moves n to e, e to s, s to w and w to n. Example: N
		// (8) turned clockwise once becomes E (1).
		for (int i = 0; i < quarterTurns; i++) {
			rotated = 0
					| (((rotated & X_BIT) != 0) ? Z_BIT : 0)
					| (((rotated & Z_BIT) != 0) ? X_BIT : 0)
					| (((rotated & N_BIT) != 0) ? E_BIT : 0)
					| (((rotated & E_BIT) != 0) ? S_BIT : 0)
					| (((rotated & S_BIT) != 0) ? W_BIT : 0)
					| (((rotated & W_BIT) != 0) ? N_BIT : 0);
		}
		return fromMask(rotated);
	}

	public AsphaltPattern mirror(Mirror mirror) {
		int mirrored = switch (mirror) {
			case NONE -> this.mask;
			// Mirroring leaves x and z alone. LEFT_RIGHT swaps n and s, so NE (9) becomes SE (5);
			// FRONT_BACK swaps e and w.
			case LEFT_RIGHT -> (this.mask & ~(N_BIT | S_BIT))
					| (((this.mask & N_BIT) != 0) ? S_BIT : 0)
					| (((this.mask & S_BIT) != 0) ? N_BIT : 0);
			case FRONT_BACK -> (this.mask & ~(E_BIT | W_BIT))
					| (((this.mask & E_BIT) != 0) ? W_BIT : 0)
					| (((this.mask & W_BIT) != 0) ? E_BIT : 0);
		};
		return fromMask(mirrored);
	}
}
