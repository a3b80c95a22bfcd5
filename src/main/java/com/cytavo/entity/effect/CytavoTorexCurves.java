/*
 * Maps easing-curve names to integer indices and turns them into fading intensity multipliers.
 * names() builds the fixed index table once. parse() turns a name into an index, and fade() turns
 * an index and a progress ratio into one minus the eased value, routing through value(), in(),
 * out() and inOut() by suffix and family.
 */
package com.cytavo.entity.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/// Naming, parsing and evaluation of source-shake and Torex easing curves.
public final class CytavoTorexCurves {
	public static final int NONE = -1;
	public static final int EXPO_OUT = 0;
	public static final int BACK_IN = 1;
	public static final int QUAD_IN = 2;
	private static final String[] FAMILIES = {
			"linear","sine","quad","cube","quart","quint","expo","circ","back","elastic",
			"bounce","smooth_step","smoother_step"
	};
	/**
	 * Indices 0 to 2 are expoOut, backIn and quadIn, matching the constants above; the rest follow
	 * family order with those three skipped, giving 37 entries.
	 */
	private static final List<String> NAMES = names();

	private CytavoTorexCurves() {}

	private static List<String> names() {
		ArrayList<String> names = new ArrayList<>(List.of("expoOut","backIn","quadIn"));
		for (String family : FAMILIES) {
			if (family.equals("linear")) {
				names.add(family);
				continue;
			}
			for (String suffix : List.of("In","Out","InOut")) {
				String name = family+suffix;
				if (!names.contains(name))
					names.add(name);
			}
		}
		return List.copyOf(names);
	}

	/**
	 * Holds the same 37 names in plain family order, so a position in this list is not the index
	 * parse() returns.
	 */
	public static List<String> commandNames() {
		ArrayList<String> names = new ArrayList<>();
		for (String family : FAMILIES) {
			if (family.equals("linear")) {
				names.add(family);
				continue;
			}
			for (String suffix : List.of("In","Out","InOut"))
				names.add(family+suffix);
		}
		return List.copyOf(names);
	}

	/**
	 * Matching ignores case, so "QUADIN" yields 2 and "None" yields NONE; an unmatched name
	 * throws.
	 */
	public static int parse(String name) {
		String normalized = name.toLowerCase(Locale.ROOT);
		if (normalized.equals("none"))
			return NONE;
		for (int index = 0; index < NAMES.size(); index++)
			if (NAMES.get(index).toLowerCase(Locale.ROOT).equals(normalized))
				return index;
		throw new IllegalArgumentException("Unknown shake ease: "+name);
	}

	/// True for any known curve index and the no-fade default.
	public static boolean valid(int curve) { return curve >= NONE && curve < NAMES.size(); }

	/// Exponential-out ease clamped to the range [0, 1].
	public static double exponentialOut(double ratio) {
		return ratio >= 1 ? 1 : ratio <= 0 ? 0 : 1-Math.pow(2,-10*ratio);
	}

	/// Returns the remaining intensity multiplier of a curve at the given progress ratio.
	public static double fade(int curve,double ratio) {
		if (curve == NONE) return 1;
		if (!valid(curve)) throw new IllegalArgumentException("Unknown source shake curve "+curve);
		ratio = Math.clamp(ratio,0,1);
		// Equals one minus exponentialOut, so ratio 0.5 gives 2^-5 = 0.03125; ratio 1 returns
		// exactly 0 because 2^-10 is not zero.
		if (curve == EXPO_OUT) return ratio == 1 ? 0 : Math.pow(2,-10*ratio);
		if (curve == BACK_IN) return 1-Math.clamp(2.70158*Math.pow(ratio,3)-1.70158*Math.pow(ratio,2),0,1);
		if (curve == QUAD_IN) return 1-ratio*ratio;
		// The clamp matters for back and elastic, whose eased values leave [0, 1].
		return 1-Math.clamp(value(NAMES.get(curve),ratio),0,1);
	}

	private static double value(String name,double x) {
		if (name.equals("linear")) return x;
		// InOut is tested before Out because names like sineInOut also end in Out.
		if (name.endsWith("InOut")) return inOut(name.substring(0,name.length()-5),x);
		if (name.endsWith("Out")) return out(name.substring(0,name.length()-3),x);
		return in(name.substring(0,name.length()-2),x);
	}

	private static double in(String family,double x) {
		return switch (family) {
		case "linear" -> x;
		case "sine" -> 1-Math.cos(x*Math.PI/2);
		case "quad" -> Math.pow(x,2);
		case "cube" -> Math.pow(x,3);
		case "quart" -> Math.pow(x,4);
		case "quint" -> Math.pow(x,5);
		case "expo" -> x <= 0 ? 0 : Math.pow(2,(x-1)*10);
		case "circ" -> 1-Math.sqrt(1-Math.pow(x,2));
		case "back" -> 2.70158*Math.pow(x,3)-1.70158*Math.pow(x,2);
		case "elastic" -> x <= 0 ? 0 : x >= 1 ? 1
				: -Math.pow(2,(x-1)*10)*Math.sin((x*10-10.75)*(2*Math.PI/3));
		case "bounce" -> 1-out(family,1-x);
		// Smooth steps are symmetric S-curves, so the in variant is the first half of inOut
		// stretched to [0, 1], and out takes the second half.
		case "smooth_step","smoother_step" -> 2*inOut(family,x/2);
		default -> throw new IllegalArgumentException("Unknown shake family "+family);
		};
	}

	private static double out(String family,double x) {
		if (family.equals("bounce")) {
			double n = 7.5625;
			double d = 2.75;
			// Four parabola arcs with n = 7.5625 and d = 2.75; at x = 1 the last arc gives
			// 7.5625·(1 − 2.625/2.75)² + 0.984375 = 0.015625 + 0.984375 = 1.
			if (x < 1/d) return n*x*x;
			if (x < 2/d) {
				x -= 1.5/d;
				return n*x*x+0.75;
			}
			if (x < 2.5/d) {
				x -= 2.25/d;
				return n*x*x+0.9375;
			}
			x -= 2.625/d;
			return n*x*x+0.984375;
		}
		if (family.equals("smooth_step") || family.equals("smoother_step"))
			return 2*inOut(family,x/2+0.5)-1;
		return 1-in(family,1-x);
	}

	private static double inOut(String family,double x) {
		return switch (family) {
		case "sine" -> -(Math.cos(Math.PI*x)-1)/2;
		case "bounce" -> x < 0.5 ? (1-out(family,1-2*x))/2 : (1+out(family,2*x-1))/2;
		case "smooth_step" -> x*x*(-2*x+3);
		case "smoother_step" -> x*x*x*(x*(6*x-15)+10);
		// The first half runs in() at double speed and halves it, and the second half mirrors it
		// as 1 − in(2 − 2x)/2, so x = 0.5 gives 0.5 whenever in(1) = 1.
		default -> x <= 0.5 ? in(family,x*2)/2 : 1-in(family,1-(2*x-1))/2;
		};
	}
}
