/*
 * Pure static arithmetic for the AMS machine, with no shared state. A Gaussian curve (gauss)
 * shapes both driver efficiency and reactor generation. Heat, containment field and core size are
 * derived from plain numeric inputs. Generated power is capped at BASE_MAX_POWER, and addPower
 * adds it to the stored amount without overflowing long.
 */
package com.cytavo.blockentity.machine.ams;

/// AMS arithmetic kept as static helpers.
public final class AMSPhysics {
	public static final int DRIVER_MAX_HEAT = 2_500;
	public static final int BASE_MAX_HEAT = 5_000;
	public static final long BASE_MAX_POWER = 1_000_000_000_000_000L;
	private AMSPhysics() {}
	/**
	 * Computes 1/sqrt(amplitude·π)·e^(-x²/0.1). The curve peaks at x = 0 and falls off fast: at x
	 * = 0.5 the exponent is already -2.5.
	 */
	public static float gauss(float amplitude,float normalizedHeat) {
		return (float)(1.0/Math.sqrt(amplitude*Math.PI)*Math.pow(Math.E,-Math.pow(normalizedHeat,2)/0.1));
	}
	public static int driverEfficiency(long power,int heat,long maximum) {
		if (power <= 0)
			return 0;
		// With amplitude = 1/power, the peak factor becomes sqrt(power/π), so more power raises
		// the peak. The power <= 0 guard above prevents dividing by zero here.
		float amplitude = 1F/power;
		// DRIVER_MAX_HEAT/2 uses integer division and gives 1250, so efficiency peaks at heat
		// 1250.
		float centered = heat-DRIVER_MAX_HEAT/2;
		float effect = (float)(gauss(amplitude,centered/DRIVER_MAX_HEAT)*Math.sqrt(2.0*Math.PI)/(Math.sqrt(2.0)*Math.sqrt(maximum)));
		return Math.round(effect*100F);
	}
	public static long driverConsumption(long power) {
		// Rounds 2.5% of power up. For example, power 100 gives 2.5, which becomes 3.
		return (long)Math.ceil(power*0.025);
	}
	/**
	 * Without coolant, heat climbs by efficiency, and addExact throws on int overflow. With
	 * coolant, heat at or below the threshold rises by efficiency or, at zero efficiency, cools
	 * toward 0. If that step pushes heat past the threshold, it is cooled back but never below the
	 * threshold. Example: heat 90, threshold 100, efficiency 20, cooling 5 gives 110, then
	 * max(100, 105) = 105.
	 */
	public static int driverHeat(int heat,int efficiency,int threshold,int coolingRate,boolean enoughCoolant) {
		if (!enoughCoolant)
			return Math.addExact(heat,efficiency);
		if (heat <= threshold)
			heat = efficiency > 0 ? Math.addExact(heat,efficiency) : Math.max(0,heat-coolingRate);
		if (heat > threshold)
			heat = Math.max(threshold,heat-coolingRate);
		return heat;
	}
	public static int field(int east,int west,int south,int north) {
		// Equals sum²/1600. All four sides at 100 give 400·10000/40000 = 100, and all at 10 give
		// 1.
		return Math.round((east+west+south+north)*(float)(east*25+west*25+south*25+north*25)/40_000F);
	}
	public static int averageColor(int first,int second) {
		// Averages each 8-bit RGB channel separately. Any bits above 24, such as alpha, are
		// dropped.
		int red = (((first >>> 16) & 0xff)+((second >>> 16) & 0xff))/2;
		int green = (((first >>> 8) & 0xff)+((second >>> 8) & 0xff))/2;
		int blue = ((first & 0xff)+(second & 0xff))/2;
		return red << 16 | green << 8 | blue;
	}
	public static long generation(long basePower,float catalystModifier,int heat,int firstFuelPower,int secondFuelPower) {
		// Centers the curve on DRIVER_MAX_HEAT, scaled by BASE_MAX_HEAT, so generation peaks at
		// heat 2500.
		float normalized = (heat-DRIVER_MAX_HEAT)/(float)BASE_MAX_HEAT;
		double generated = basePower*catalystModifier*gauss(1F,normalized)/1_000F*firstFuelPower*secondFuelPower;
		if (!Double.isFinite(generated) || generated < 0)
			throw new IllegalArgumentException("Invalid AMS generation");
		return generated >= BASE_MAX_POWER ? BASE_MAX_POWER : (long)generated;
	}
	public static int reactionHeat(int coreHeatBase,float catalystModifier,int field) {
		if (field <= 0)
			throw new IllegalArgumentException("AMS reaction requires containment");
		// Field acts as a percentage divisor. Field 50 doubles the heat and field 200 halves it.
		double produced = coreHeatBase*catalystModifier/(field/100F);
		if (!Double.isFinite(produced) || produced < 0 || produced > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Invalid AMS reaction heat");
		return (int)produced;
	}
	public static long addPower(long stored,long generated) {
		if (stored < 0 || stored > BASE_MAX_POWER || generated < 0)
			throw new IllegalArgumentException("Invalid AMS power");
		// Compares against the remaining headroom instead of summing first, so stored+generated
		// never overflows long.
		return generated >= BASE_MAX_POWER-stored ? BASE_MAX_POWER : stored+generated;
	}
	public static double coreScale(int firstFuel,int secondFuel) {
		// Both fuels at 8000 give 0.5 + 2·2.25 = 5.0.
		return .5D+((firstFuel/8_000D)+(secondFuel/8_000D))*2.25D;
	}
	public static int explosionRadius(int firstFuel,int secondFuel) {
		// Both fuels at 8000 give 50 + 1·150 = 200.
		return (int)(50D+((firstFuel+secondFuel)/16_000D)*150D);
	}
}
