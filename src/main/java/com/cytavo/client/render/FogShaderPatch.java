/*
 * Rewrites fog shader include text as it is loaded, adding density and flag members to a uniform
 * block and injecting an exponential fog branch into total_fog_value. patch reads each target
 * resource and runs appendMembers and wrapTotal on its text; each step returns null when its
 * anchor is missing, and then the original resource is kept. The Sodium fog and globals files are
 * replaced together or not at all, because the injected branch reads members that only the
 * rewritten globals block declares.
 */
package com.cytavo.client.render;

import com.hbm.NuclearTech;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.jspecify.annotations.Nullable;

/**
 * Patches the vanilla and Sodium fog shader includes with extra uniform members and an
 * exponential fog branch at the start of total_fog_value.
 */
public final class FogShaderPatch {
	private static final Identifier VANILLA_FOG = Identifier.withDefaultNamespace(
		"shaders/include/fog.glsl");
	private static final Identifier SODIUM_FOG = Identifier.fromNamespaceAndPath(
		"sodium", "shaders/include/fog.glsl");
	private static final Identifier SODIUM_GLOBALS = Identifier.fromNamespaceAndPath(
		"sodium", "shaders/include/globals.glsl");
	private static final Pattern TOTAL = Pattern.compile(
		"\\bfloat\\s+total_fog_value\\s*\\(");
	private static final Pattern PARAMETER = Pattern.compile(
		"\\s*float\\s+(\\w+)\\s*");

	private FogShaderPatch() {
	}

	/**
	 * Returns a fresh map containing the original resources plus any rewritten fog-family files.
	 * A pack that renamed the fog block or rewrote total fog still remains loadable; that family
	 * is simply left unpatched.
	 */
	public static Map<Identifier, Resource> patch(Map<Identifier, Resource> files) {
		// Working on a copy leaves the caller's map unchanged, and the LinkedHashMap keeps the
		// original iteration order.
		Map<Identifier, Resource> patched = new LinkedHashMap<>(files);
		Resource vanilla = files.get(VANILLA_FOG);
		@Nullable String vanillaFog = vanillaFog(read(vanilla));
		if (vanillaFog != null)
			patched.put(VANILLA_FOG, replaced(vanilla, vanillaFog));

		Resource sodiumFog = files.get(SODIUM_FOG);
		Resource sodiumGlobals = files.get(SODIUM_GLOBALS);
		// Both Sodium files must be present; if either is missing, neither is read and no warning
		// is logged.
		if (sodiumFog != null && sodiumGlobals != null) {
			@Nullable String terrainFog = sodiumFog(read(sodiumFog));
			@Nullable String globals = appendMembers(
				read(sodiumGlobals), "u_Globals",
				"    float CytavoTerrainFogDensity;\n"
					+ "    int CytavoTerrainFogFlags;\n");
			if (terrainFog != null && globals != null) {
				patched.put(SODIUM_FOG, replaced(sodiumFog, terrainFog));
				patched.put(SODIUM_GLOBALS, replaced(sodiumGlobals, globals));
			} else {
				NuclearTech.LOGGER.warn(
					"Sodium's terrain fog includes ({}, {}) lack the anchors Cursed's EXP fog "
						+ "patches; terrain keeps their fog",
					sodiumFog.sourcePackId(), sodiumGlobals.sourcePackId());
			}
		}
		return patched;
	}

	public static @Nullable String vanillaFog(String source) {
		@Nullable String withBlock = appendMembers(
			source, "Fog", "    float CytavoFogDensity;\n"
				+ "    int CytavoFogFlags;\n");
		@Nullable String patched = withBlock == null ? null
			: wrapTotal(withBlock, "CytavoFogDensity", "CytavoFogFlags");
		if (patched == null)
			NuclearTech.LOGGER.warn(
				"{} lacks the vanilla Fog block or total_fog_value; Cursed's EXP fog stays off",
				VANILLA_FOG);
		return patched;
	}

	private static @Nullable String sodiumFog(String source) {
		@Nullable String patched = wrapTotal(
			source, "CytavoTerrainFogDensity", "CytavoTerrainFogFlags");
		return patched;
	}

	private static @Nullable String appendMembers(
		String source, String block, String members
	) {
		Matcher open = Pattern.compile("\\buniform\\s+" + block + "\\s*\\{").matcher(source);
		if (!open.find())
			return null;
		// The members go in just before the first closing brace after the block opens, which
		// assumes the block body holds no nested braces.
		int close = source.indexOf('}', open.end());
		if (close < 0)
			return null;
		return source.substring(0, close) + members + source.substring(close);
	}

	/**
	 * Inserts an exponential fog branch at the start of the single six-parameter total_fog_value
	 * body; it is taken when flag bit 1 is set, and bits 2 and 4 mix in the linear fog terms.
	 */
	private static @Nullable String wrapTotal(
		String source, String density, String flags
	) {
		Matcher total = TOTAL.matcher(source);
		// The injected branch calls linear_fog_value, so that name must appear somewhere before
		// total_fog_value in the text.
		if (!total.find()
			|| source.lastIndexOf("linear_fog_value(", total.start()) < 0)
			return null;
		int list = total.end();
		int close = source.indexOf(')', list);
		int open = source.indexOf('{', list);
		// Only whitespace may sit between the parameter list's closing parenthesis and the body's
		// opening brace, which rejects a prototype ending in a semicolon.
		if (close < 0 || open < close || !source.substring(close + 1, open).isBlank())
			return null;
		// A second total_fog_value definition makes the target ambiguous, so the file is left
		// unpatched.
		if (total.find())
			return null;
		// The limit of -1 keeps empty trailing entries, so a trailing comma yields an empty
		// parameter that fails the match below.
		String[] parameters = source.substring(list, close).split(",", -1);
		if (parameters.length != 6)
			return null;
		String[] names = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			Matcher name = PARAMETER.matcher(parameters[i]);
			// Each parameter must be exactly float and a name; qualifiers such as in or const, or
			// any other type, reject the whole file.
			if (!name.matches())
				return null;
			names[i] = name.group(1);
		}

		// With parameters (a, b, c, d, e, f), flag bit 1 returns 1 - exp(-density * a); bit 2
		// raises that to at least linear_fog_value(b, e, f) and bit 4 to at least
		// linear_fog_value(a, c, d). Without bit 1 the original body runs unchanged.
		String wrapper = String.format(Locale.ROOT,
			"\n    if ((%2$s & %3$d) != 0) {\n"
				+ "        float value = 1.0 - exp(-%1$s * %6$s);\n"
				+ "        if ((%2$s & %4$d) != 0) {\n"
				+ "            value = max(value, linear_fog_value(%7$s, %10$s, %11$s));\n"
				+ "        }\n"
				+ "        if ((%2$s & %5$d) != 0) {\n"
				+ "            value = max(value, linear_fog_value(%6$s, %8$s, %9$s));\n"
				+ "        }\n"
				+ "        return value;\n"
				+ "    }\n",
			density, flags, 1 << 0, 1 << 1, 1 << 2, names[0], names[1],
			names[2], names[3], names[4], names[5]);
		return source.substring(0, open + 1) + wrapper + source.substring(open + 1);
	}

	private static String read(Resource resource) {
		try (InputStream input = resource.open()) {
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			throw new UncheckedIOException(
				"Reading " + resource.sourcePackId() + " fog include", exception);
		}
	}

	/**
	 * The text is encoded once, and each open call gets a fresh stream over the same bytes while
	 * keeping the original pack source and metadata.
	 */
	private static Resource replaced(Resource original, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return new Resource(original.source(), () -> new ByteArrayInputStream(bytes),
			original::metadata);
	}
}
