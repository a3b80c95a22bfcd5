/*
 * Turns a fuel program or a reading into display values: a formula string with a Rating for each
 * function string, multiplier text, a status code, a bar width from 0 to 60, and a four-line
 * braille plot. graph first calls equation to skip programs whose expression is "0". It then
 * samples CytavoFuelPhysics.equilibrium from zero toward the melting point. All members are static
 * and share no state.
 */
package com.cytavo.items.machine;

/** Display metadata for fuel programs. */
public final class CytavoFuelDisplay {
	public enum Rating {
		NONE,
		FINE,
		POOR,
		RISKY,
		DANGEROUS,
		JUST_NO,
		KYS,
		UNKNOWN
	}

	public record Equation(String expression, Rating rating) {
	}

	private CytavoFuelDisplay() {}

	/**
	 * Expressions are display text with {x} and {t} marks left in; nothing here evaluates them.
	 * Any function without a case throws, so every CytavoFuelDefinition needs one.
	 */
	public static Equation equation(String function) {
		return switch (function) {
			case "depleteduranium", "depleteduranium233", "depleteduranium235", "depleteduranium238", "depletedmox", "depletednaturaluranium" ->
				new Equation("80-20", Rating.NONE);
			case "depletedplutonium" -> new Equation("90-20", Rating.NONE);
			case "depletedthorium" -> new Equation("60-20", Rating.NONE);
			case "depletedschrabidium", "depletedmesa326", "depletedhesa326", "depletedsa326", "depletedsa327" ->
				new Equation("100-20", Rating.NONE);
			case "confusium" -> new Equation("abs(tan({x}))×1000", Rating.UNKNOWN);
			case "catsmilium", "nu", "meu235" -> new Equation("({x}×8)^0.56×3", Rating.FINE);
			case "heu233", "heu235" ->
				new Equation("({x}×8)^0.56×3+(max({x}-2500,0)/1000)³", Rating.FINE);
			case "mox" -> new Equation("({x}×8)^0.56×2", Rating.FINE);
			case "thmeu" -> new Equation("({x}×65)^0.35×3", Rating.POOR);
			case "lepu239", "mepu239", "npu", "pu240" ->
				new Equation("({x}×8)^0.6×3", Rating.FINE);
			case "hepu239", "hepu241" ->
				new Equation("({x}×8)^0.6×3+(max({x}-2500,0)/800)³", Rating.FINE);
			case "leam242", "meam242", "heam242" ->
				new Equation("({x}×8)^0.64×3", Rating.RISKY);
			case "heam241" ->
				new Equation("({x}×8)^0.64×3+(max({x}-2500,0)/800)³", Rating.RISKY);
			case "menp237", "henp237" -> new Equation("({x}×8)^0.52×3", Rating.FINE);
			case "lesa326", "mesa326", "hesa326", "sa326", "sa327" ->
				new Equation("{x}^0.65×12+(max({x}-2500,0)/1600)³", Rating.RISKY);
			case "ra226be" ->
				new Equation("300/(1+e^(-0.02×{x}))-150", Rating.POOR);
			case "potentialinstantblowoutapplicator" ->
				new Equation("tan(min({t}/400,0.5)×π)+{x}/4", Rating.JUST_NO);
			case "balefire" ->
				new Equation("100({x}/1000-2)³-500({x}/1000-2)²+{x}/600+2800", Rating.DANGEROUS);
			case "blazingbalefire" ->
				new Equation("100({x}/1000-1)³-500({x}/1000-1)²+({x}+1000)/600+2800", Rating.DANGEROUS);
			case "po210", "po210be" ->
				new Equation("700+({x}×2)^0.69", Rating.RISKY);
			case "au198" ->
				new Equation("1580+{x}^0.75×2.5", Rating.RISKY);
			case "pb209" -> new Equation("2300+{x}×0.4", Rating.DANGEROUS);
			case "pu238", "pu238be" ->
				new Equation("1330+({x}×2)^0.62", Rating.RISKY);
			case "leaus", "heaus" ->
				new Equation("({x}×5)^0.65×2", Rating.FINE);
			case "yhxxx" ->
				new Equation("{x}^0.75×8", Rating.DANGEROUS);
			case "dgomega" -> new Equation("1.01916169^{x}", Rating.JUST_NO);
			case "kys3000" -> new Equation("tan({x})", Rating.KYS);
			// An empty expression is not "0", so graph still plots this program.
			case "shitfuckium" -> new Equation("", Rating.JUST_NO);
			// These share the expression "0", which graph treats as no curve and answers with an
			// empty array.
			case "u238", "th232", "lead", "lithium", "emitter", "null" ->
				new Equation("0", Rating.NONE);
			default -> throw new IllegalArgumentException("Unknown Cytavo fuel program " + function);
		};
	}

	/**
	 * Values below 1 are inverted and prefixed "/", and others are prefixed "×". The number is
	 * rounded to three decimals and loses a trailing ".0", so 0.4 gives "/2.5", 2.0 gives "×2" and
	 * 1.25 gives "×1.25".
	 */
	public static String multiplier(double value) {
		boolean divide = value < 1.0;
		double shown = Math.round((divide ? 1.0 / value : value) * 1000.0) / 1000.0;
		String result = Double.toString(shown);
		if (result.endsWith(".0")) result = result.substring(0, result.length() - 2);
		return (divide ? "/" : "×") + result;
	}

	/**
	 * The checks run in order, so melting gives 3 even below zero. A ratio above 0.65 gives 2
	 * before the 300 test is reached: with a melting point of 2865, heat 2000 gives 2 and heat
	 * 1000 gives 1. With meltingPoint 0, any positive heat divides to infinity and gives 2.
	 */
	public static int status(double heat, double meltingPoint, boolean melting) {
		if (melting) return 3;
		if (heat < 0.0) return -1;
		if (heat / meltingPoint > 0.65) return 2;
		return heat > 300.0 ? 1 : 0;
	}

	/**
	 * At 0 and above, the bar fills heat/meltingPoint of 60. Below zero it measures the distance
	 * above -273.15 instead, so -136.575 fills 30 and -273.15 fills 0. The clamp caps values past
	 * either end.
	 */
	public static int barFill(double heat, double meltingPoint) {
		double protrude = heat >= 0.0
			? heat / meltingPoint
			: 1.0 - heat / -273.15;
		return Math.clamp((int)Math.floor(60.0 * protrude), 0, 60);
	}

	/** Plots the equilibrium curve as four rows of braille characters, 45 characters wide. */
	public static String[] graph(String function, double meltingPoint) {
		if (equation(function).expression.equals("0")) return new String[0];
		// braille dot bits, indexed by row within a cell plus four per column
		int[] mapping = { 0x40, 0x04, 0x02, 0x01, 0x80, 0x20, 0x10, 0x08 };
		StringBuilder[] output = { new StringBuilder(45), new StringBuilder(45), new StringBuilder(45), new StringBuilder(45) };
		Integer previous = null;
		// Spaces 90 samples, two per character, from 0 up to 89/90 of the melting point.
		double increment = meltingPoint / 45.0 / 2.0;
		for (int xb = 0; xb < 90; xb += 2) {
			int[] bits = new int[4];
			for (int column = 0; column < 2; column++) {
				double x = (xb + column) * increment;
				double y = CytavoFuelPhysics.equilibrium(function, x, 20.0);
				// Scales y so that the melting point is 16 dot units, adding 0.5 before
				// truncation; a y of half the melting point gives 8.5, which truncates to 8.
				int yf = (int)(y / meltingPoint * 16.0 + 0.5);
				int target = previous == null ? yf : previous;
				// target moves one unit from the previous sample toward the new one, so a jump
				// from 3 to 10 fills units 4 through 10 and the curve stays connected.
				if (Math.abs(yf - target) >= 1) target += (int)Math.signum(yf - target);
				int from = Math.min(yf, target);
				int to = Math.max(yf, target);
				for (int row = 0; row < 4; row++) {
					int y0 = row * 5;
					int y1 = y0 + 3;
					// Character row r covers units 5r to 5r+3, so every fifth unit falls between
					// rows, and values outside 0 to 18 light no dot.
					for (int yc = Math.max(from, y0); yc <= Math.min(to, y1); yc++) {
						bits[row] |= mapping[yc - y0 + column * 4];
					}
				}
				previous = yf;
			}
			// bits[0] is the lowest row, so it goes to output[3], the last line; 0x2800 is the
			// blank braille character.
			for (int row = 0; row < 4; row++) output[3 - row].append((char)(0x2800 + bits[row]));
		}
		return new String[] {
			output[0].toString(),
			output[1].toString(),
			output[2].toString(),
			output[3].toString()
		};
	}
}
