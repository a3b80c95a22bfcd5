/*
 * Rewrites the source text of Voxy's blit shader. It looks for the single float declaration whose
 * initializer uses both length(...) and endParams, then inserts a GLSL block right after it. The
 * block reassigns that variable when endParams.w is non-zero, using the same distance expression
 * the declaration passes to length. A source with no such declaration, or with several, is
 * returned unchanged and a warning is logged.
 */
package com.cytavo.client.render;

import com.hbm.NuclearTech;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patches exponential fog into Voxy's depth cutout blit shader. MixinNormalRenderPipeline passes
 * the density in endParams.w: 0 leaves Voxy's linear fog alone, a positive density replaces it
 * with exponential fog, and a negative one takes the larger of the two.
 */
public final class VoxyFogShaderPatch {
	/**
	 * A float declared from an expression that reads endParams and measures a distance with
	 * length(...): Voxy's fog factor. Group 1 is the name, group 2 the expression, group 3 the
	 * argument of length.
	 */
	private static final Pattern FOG = Pattern.compile(
		"float\\s+(\\w+)\\s*=\\s*([^;]*\\blength\\s*\\(([^()]*(?:\\([^()]*\\)[^()]*)*)\\)[^;]*\\bendParams\\b[^;]*|[^;]*\\bendParams\\b[^;]*\\blength\\s*\\(([^()]*(?:\\([^()]*\\)[^()]*)*)\\)[^;]*);");

	private VoxyFogShaderPatch() {
	}

	/**
	 * Returns the source with the exponential branch after the fog factor's declaration. A
	 * source without exactly one such declaration is returned unchanged, so Voxy keeps its own
	 * fog.
	 */
	public static String patch(String source) {
		Matcher fog = FOG.matcher(source);
		if (!fog.find()) {
			NuclearTech.LOGGER.warn("Voxy's blit shader has no fog factor from endParams; Cursed's EXP fog stays off for LODs");
			return source;
		}
		// end() lies just past the declaration's semicolon, so the inserted block runs after the
		// factor is computed and before any later use of it.
		int end = fog.end();
		String name = fog.group(1);
		// The regex has two alternatives: group 3 holds the argument when length comes before
		// endParams, and group 4 when it comes after. Only one of them is set. The argument may
		// hold one level of nested parentheses, as in length(a.xyz - vec3(b)).
		String distance = fog.group(3) != null ? fog.group(3) : fog.group(4);
		// A second match makes the target ambiguous, so nothing is patched.
		if (fog.find()) {
			NuclearTech.LOGGER.warn("Voxy's blit shader has several fog factors; Cursed's EXP fog stays off for LODs");
			return source;
		}
		// For example, density 0.02 at distance 100 gives 1 - e^-2 ≈ 0.865.
		String branch = "\n    if (endParams.w != 0.0) {\n"
			+ "        float cytavoExp = 1.0 - exp(-abs(endParams.w) * length(" + distance + "));\n"
			+ "        " + name + " = endParams.w < 0.0 ? max(" + name + ", cytavoExp) : cytavoExp;\n"
			+ "    }\n";
		return source.substring(0, end) + branch + source.substring(end);
	}
}
