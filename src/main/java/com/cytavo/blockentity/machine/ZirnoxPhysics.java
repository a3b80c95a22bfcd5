/*
 * Formulas for the Zirnox: hull pressure, the vent amount that pressure calls for, and steam
 * boiled from hull heat. Three lookups map a compression level from 0 to 3 to water use, a scale
 * factor and a steam fluid, and throw for any other level.
 */
package com.cytavo.blockentity.machine;

import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.world.level.material.Fluid;

public final class ZirnoxPhysics {
	private ZirnoxPhysics() { }

	/** Pressure from coolant and hull temperature. */
	public static double pressure(int coolant, double hull) {
		// The thermal term scales with coolant relative to 16,000; coolant 16,000 at hull 520
		// gives (32,000 + 62,500) / 3333 ≈ 28.35.
		return (coolant * 2 + (hull - 20) * 125 * (coolant / 16_000F)) / 3333d;
	}

	/** Vent amount for the given pressure. */
	public static int vent(double pressure) {
		// At or below 5 this is 10; at 28.35 it is ceil(23.35³ / 30 + 10) = 435.
		return (int) Math.ceil(Math.pow(Math.max(pressure - 5, 0), 3) / 30 + 10);
	}

	/** Steam boiled from hull heat, steam temperature and feedwater. */
	public static double boiling(double hull, double steamTemperature, double feedwater) {
		// Zero whenever the hull is no hotter than the steam.
		return Math.pow(Math.max(hull - steamTemperature, 0), 0.25)
				* Math.pow(steamTemperature / 100, 0.75) * feedwater / 3.0;
	}

	/** Water used for the given steam at a compression level. */
	public static int waterConsumed(int steam, int compression) {
		return switch (compression) {
			// Integer division truncates: 150 steam at level 0 uses 1 water.
			case 0 -> steam / 100;
			case 1 -> steam / 10;
			case 2 -> steam;
			case 3 -> steam * 10;
			default -> throw new IllegalArgumentException("Invalid steam compression " + compression);
		};
	}

	public static int compressionScale(int compression) {
		return switch (compression) {
			case 0 -> 1;
			case 1 -> 10;
			case 2 -> 100;
			case 3 -> 1000;
			default -> throw new IllegalArgumentException("Invalid steam compression " + compression);
		};
	}

	public static Fluid steam(int compression) {
		return switch (compression) {
			case 0 -> NTMFluids.STEAM;
			case 1 -> NTMFluids.HOTSTEAM;
			case 2 -> NTMFluids.SUPERHOTSTEAM;
			case 3 -> NTMFluids.ULTRAHOTSTEAM;
			default -> throw new IllegalArgumentException("Invalid steam compression " + compression);
		};
	}
}
