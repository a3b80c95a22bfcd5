/*
 * Turns a whitespace-separated parameter string into an immutable, validated set of screen-shake
 * values. parse gathers per-field assignments, adds and multipliers, starts from fixed defaults
 * that a named preset may replace, applies the gathered operations and passes the result to the
 * canonical constructor. The constructor rejects values that would make the shake undefined, so
 * each instance has passed those checks.
 */
package com.cytavo.command;

import com.cytavo.entity.effect.CytavoTorexCurves;

import java.util.Arrays;
import java.util.List;

/**
 * Validated shake settings, parsed from command parameters.
 */
public record OperatorShakeSettings(
		boolean smooth,
		float range,
		float intensity,
		float curve,
		float speed,
		float duration,
		double blurDulling,
		double blurExponent,
		double bloomDulling,
		double bloomExponent,
		int ease
) {
	/**
	 * Order matters: parse and its defaults array index fields by this position, and tokens are
	 * matched against these names by prefix in this order.
	 */
	private static final String[] NUMERICS = {
			"range","intensity","curve","speed","duration",
			"blurDulling","blurExponent","bloomDulling","bloomExponent"
	};

	public OperatorShakeSettings(boolean smooth,float range,float intensity,float curve,float speed,float duration,
								 double blurDulling,double blurExponent,double bloomDulling,double bloomExponent,int ease) {
		double[] values = {range,intensity,curve,speed,duration,blurDulling,blurExponent,bloomDulling,bloomExponent};
		for (double value : values)
			if (!Double.isFinite(value)) throw new IllegalArgumentException("Nonfinite shake value");
		if (range == 0 || duration == 0 || blurDulling == 0 || bloomDulling == 0 || curve < 0 || blurExponent < 0 || bloomExponent < 0 || !CytavoTorexCurves.valid(ease))
			throw new IllegalArgumentException("Undefined shake parameters");
		// Peak strength is intensity times speed when smooth, otherwise intensity times 4; the
		// defaults 4 and 4 give 16 either way.
		double peak = smooth ? (double)intensity*speed : intensity*4.0;
		// With the defaults the blur base is 16/16 = 1 and the bloom base is 16/16/5 = 0.2, each
		// raised to its exponent and then scaled.
		validatePower(peak/blurDulling,blurExponent,0.005);
		validatePower(peak/bloomDulling/5,bloomExponent,0.25);
		this.smooth = smooth;
		this.range = range;
		this.intensity = intensity;
		this.curve = curve;
		this.speed = speed;
		this.duration = duration;
		this.blurDulling = blurDulling;
		this.blurExponent = blurExponent;
		this.bloomDulling = bloomDulling;
		this.bloomExponent = bloomExponent;
		this.ease = ease;
	}

	public static List<String> numericNames() {
		return List.of(NUMERICS);
	}

	/**
	 * Throws when base^exponent times the multiplier is not finite or does not fit in a float, or
	 * when a negative base meets a non-integer exponent, which Math.pow turns into NaN.
	 */
	private static void validatePower(double base,double exponent,double multiplier) {
		double result = Math.pow(base,exponent)*multiplier;
		if (!Double.isFinite(base) || (base < 0 && exponent != Math.rint(exponent)) || !Double.isFinite(result) || Math.abs(result) > Float.MAX_VALUE)
			throw new IllegalArgumentException("Undefined shake postprocessing");
	}

	public static OperatorShakeSettings parse(String parameters) {
		Float[] assigned = new Float[NUMERICS.length];
		float[] adds = new float[NUMERICS.length];
		float[] multipliers = new float[NUMERICS.length];
		Arrays.fill(multipliers,1F);
		String type = "simple";
		String preset = "";
		int ease = 0;
		boolean removeEase = false;
		// A blank string yields no tokens, so the defaults stand.
		for (String parameter : parameters.isBlank() ? new String[0] : parameters.trim().split("\\s+")) {
			if (parameter.startsWith("type=")) type = parameter.substring(5);
			else if (parameter.startsWith("preset=")) preset = parameter.substring(7);
			else if (parameter.startsWith("ease=")) {
				int parsed = CytavoTorexCurves.parse(parameter.substring(5));
				// A -1 result marks the ease for removal, and the last ease token seen wins.
				if (parsed == -1) removeEase = true;
				else ease = parsed;
			} else {
				boolean found = false;
				for (int index = 0; index < NUMERICS.length; index++) {
					if (!parameter.startsWith(NUMERICS[index])) continue;
					String operation = parameter.substring(NUMERICS[index].length());
					if (operation.length() < 2) throw new IllegalArgumentException("Malformed numeric shake parameter: "+parameter);
					// Parsed as a double and narrowed to float; a value that overflows to infinity
					// is rejected just below.
					float value = (float)Double.parseDouble(operation.substring(1));
					if (!Float.isFinite(value)) throw new IllegalArgumentException("Nonfinite numeric shake parameter: "+parameter);
					// A repeated operation of the same kind overwrites the earlier one, so range+1
					// range+2 leaves an add of 2.
					switch (operation.charAt(0)) {
						case '=' -> assigned[index] = value;
						case '+' -> adds[index] = value;
						case '-' -> adds[index] = -value;
						case '*' -> multipliers[index] = value;
						case '/' -> {
							if (value == 0) throw new IllegalArgumentException("Shake division by zero");
							multipliers[index] = 1F/value;
						}
						default -> throw new IllegalArgumentException("Unknown numeric shake operator: "+parameter);
					}
					found = true;
					break;
				}
				if (!found) throw new IllegalArgumentException("Unknown shake parameter: "+parameter);
			}
		}
		if (!type.equals("simple") && !type.equals("smooth"))
			throw new IllegalArgumentException("Unknown shake type: "+type);
		// An assigned duration is placed here, before the preset, so PWR_NEAR scales it and
		// duration=3 becomes 2; other assignments replace preset values afterwards.
		double[] values = {25,4,2,4,(assigned[4] == null ? 5F : assigned[4]),16,2,16,6};
		switch (preset) {
			case "" -> {}
			case "RUPTURE" -> { values[0] = 25; values[1] = 8; values[2] = 2; values[3] = 8; }
			case "EXPLOSION" -> { values[0] = 62.5; values[1] = 12; values[2] = 3; values[3] = 8; }
			case "QUAKE" -> { values[0] = 350; values[1] = 4; values[2] = 3; values[3] = 4; }
			case "PWR_NEAR" -> { values[1] *= 2; values[3] *= 2; values[4] /= 1.5; values[7] *= 0.75; }
			case "PWR_FAR" -> { values[1] /= 2; values[3] /= 2; values[5] *= 2; }
			default -> throw new IllegalArgumentException("Unknown shake preset: "+preset);
		}
		for (int index = 0; index < values.length; index++) {
			if (index != 4 && assigned[index] != null) values[index] = assigned[index];
			// The first five fields are floats and are computed in float, with the multiplier
			// applied before the add whatever the token order; range+1 range*2 gives 25*2+1 = 51.
			if (index < 5) {
				float value = (float)values[index];
				value *= multipliers[index];
				value += adds[index];
				values[index] = value;
			} else {
				values[index] *= multipliers[index];
				values[index] += adds[index];
			}
		}
		return new OperatorShakeSettings(type.equals("smooth"),(float)values[0],(float)values[1],(float)values[2],(float)values[3],(float)values[4],values[5],values[6],values[7],values[8],removeEase ? -1 : ease);
	}
}
