/*
 * Checks the text rewrites that add exponential fog to GLSL sources. The first test runs a small
 * Fog uniform block plus the linear_fog_value and total_fog_value functions through
 * FogShaderPatch.vanillaFog, looks for the inserted members and branch, and expects null for each
 * malformed variant. The second passes a resource map through FogShaderPatch.patch and checks
 * three things: the map is copied, entries it cannot patch come back as the same objects, and the
 * two Sodium files change only as a pair. The Voxy test patches a blit shader with
 * VoxyFogShaderPatch.patch, which hands back the very same string when it finds no single fog
 * factor.
 */
package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.junit.jupiter.api.Test;

/** The exponential fog patched into the vanilla, Sodium and Voxy fog shaders. */
class FogShaderPatchTest {
	/**
	 * LINEAR and TOTAL are separate constants so the tests can reorder, duplicate or cut them to
	 * build inputs the patch must refuse.
	 */
	private static final String LINEAR = """
			float linear_fog_value(float vertexDistance, float fogStart, float fogEnd) {
			    return clamp((vertexDistance - fogStart) / (fogEnd - fogStart), 0.0, 1.0);
			}
			""";
	private static final String TOTAL = """
			float total_fog_value(float sphericalDistance, float cylindricalDistance, float environmentalStart, float environmentalEnd, float renderDistanceStart, float renderDistanceEnd) {
			    return max(linear_fog_value(sphericalDistance, environmentalStart, environmentalEnd), linear_fog_value(cylindricalDistance, renderDistanceStart, renderDistanceEnd));
			}
			""";
	private static final String VANILLA = """
			layout(std140) uniform Fog {
			    vec4 FogColor;
			    float FogEnvironmentalStart;
			};
			""" + LINEAR + TOTAL;
	/**
	 * A format string in which %1$s is the flags uniform and %2$s the density uniform, so one
	 * expected text serves vanilla and Sodium. It ends where the original "return max(" begins,
	 * which shows the branch goes in front of the old body instead of replacing it.
	 */
	private static final String BRANCH = """
			float total_fog_value(float sphericalDistance, float cylindricalDistance, float environmentalStart, float environmentalEnd, float renderDistanceStart, float renderDistanceEnd) {
			    if ((%1$s & 1) != 0) {
			        float value = 1.0 - exp(-%2$s * sphericalDistance);
			        if ((%1$s & 2) != 0) {
			            value = max(value, linear_fog_value(cylindricalDistance, renderDistanceStart, renderDistanceEnd));
			        }
			        if ((%1$s & 4) != 0) {
			            value = max(value, linear_fog_value(sphericalDistance, environmentalStart, environmentalEnd));
			        }
			        return value;
			    }

			    return max(""";

	/**
	 * Each call of the opener makes a new ByteArrayInputStream over the same bytes, so the
	 * resource can be read any number of times; the other two lambdas are stubs.
	 */
	private static Resource resource(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return new Resource(() -> "pack", () -> new ByteArrayInputStream(bytes), () -> null);
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; an IOException is rethrown unchecked so the
	 * tests need not declare it.
	 */
	private static String text(Resource resource) {
		try (InputStream input = resource.open()) {
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	@Test
	void vanillaFogGainsItsMembersAndAnExponentialBranch() {
		String patched = FogShaderPatch.vanillaFog(VANILLA);
		// The float density and int flags members land just before the block's closing "};", after
		// its last member.
		assertTrue(patched.contains("    float FogEnvironmentalStart;\n    float CytavoFogDensity;\n    int CytavoFogFlags;\n};"), patched);
		// Flag 1 takes the exponential fog; 2 mixes in the render-distance ramp, 4 the environmental one.
		assertTrue(patched.contains(String.format(BRANCH, "CytavoFogFlags", "CytavoFogDensity")), patched);
		assertTrue(patched.startsWith(VANILLA.substring(0, VANILLA.indexOf("};"))));

		// Anything but one plain six-float total_fog_value after linear_fog_value, or no Fog block,
		// is left alone.
		assertNull(FogShaderPatch.vanillaFog(VANILLA.replace("uniform Fog", "uniform Mist")));
		// A second total_fog_value makes the target ambiguous.
		assertNull(FogShaderPatch.vanillaFog(VANILLA + TOTAL));
		// A parameter qualifier breaks the plain six-float signature.
		assertNull(FogShaderPatch.vanillaFog(VANILLA.replace("float renderDistanceEnd)", "in float renderDistanceEnd)")));
		// Only five parameters.
		assertNull(FogShaderPatch.vanillaFog(VANILLA.replace(", float renderDistanceEnd)", ")")));
		// total_fog_value appears before linear_fog_value.
		assertNull(FogShaderPatch.vanillaFog(VANILLA.replace(LINEAR + TOTAL, TOTAL + LINEAR)));
		// A bodiless declaration of total_fog_value, cut at its "{".
		assertNull(FogShaderPatch.vanillaFog(VANILLA.replace(LINEAR + TOTAL,
				LINEAR + TOTAL.substring(0, TOTAL.indexOf('{')) + ";\n")));
	}

	@Test
	void patchingShaderFilesCopiesTheMapAndPatchesSodiumOnlyWhole() {
		Identifier vanilla = Identifier.withDefaultNamespace("shaders/include/fog.glsl");
		Identifier sodiumFog = Identifier.fromNamespaceAndPath("sodium", "shaders/include/fog.glsl");
		Identifier globals = Identifier.fromNamespaceAndPath("sodium", "shaders/include/globals.glsl");
		Identifier other = Identifier.withDefaultNamespace("shaders/core/entity.vsh");
		Map<Identifier, Resource> files = new LinkedHashMap<>();
		files.put(vanilla, resource(VANILLA));
		files.put(other, resource("void main() {}"));
		files.put(sodiumFog, resource(LINEAR + TOTAL));
		files.put(globals, resource("layout(std140) uniform u_Globals {\n    mat4 u_ProjectionMatrix;\n};\n"));
		Map<Identifier, Resource> before = new LinkedHashMap<>(files);

		Map<Identifier, Resource> patched = FogShaderPatch.patch(files);
		assertEquals(before, files);
		assertNotSame(files, patched);
		// A file with no patch passes through as the same Resource object.
		assertSame(files.get(other), patched.get(other));
		assertEquals(FogShaderPatch.vanillaFog(VANILLA), text(patched.get(vanilla)));
		assertTrue(text(patched.get(sodiumFog)).contains(String.format(BRANCH, "CytavoTerrainFogFlags", "CytavoTerrainFogDensity")));
		assertTrue(text(patched.get(globals)).contains("u_ProjectionMatrix;\n    float CytavoTerrainFogDensity;\n    int CytavoTerrainFogFlags;\n};"));
		// A patched file opens afresh each time.
		assertEquals(text(patched.get(vanilla)), text(patched.get(vanilla)));

		// Sodium's globals without their block: neither Sodium file is patched, vanilla still is.
		files.put(globals, resource("uniform mat4 u_ProjectionMatrix;\n"));
		patched = FogShaderPatch.patch(files);
		assertSame(files.get(sodiumFog), patched.get(sodiumFog));
		assertSame(files.get(globals), patched.get(globals));
		assertNotSame(files.get(vanilla), patched.get(vanilla));
		// Without Sodium, only vanilla's include changes; a vanilla include it can't patch stays.
		files.remove(sodiumFog);
		files.remove(globals);
		files.put(vanilla, resource(VANILLA.replace("uniform Fog", "uniform Mist")));
		// Equal maps here mean every entry came through unchanged, including the Mist variant.
		assertEquals(files, FogShaderPatch.patch(files));
	}

	@Test
	void voxyBlitGetsExponentialFogAfterItsOneFogFactor() {
		String blit = """
				uniform vec4 endParams;
				void main() {
				    float fogLerp = clamp((length(vec3(position.xy, depth)) - endParams.x) / endParams.y, 0.0, 1.0);
				    colour = mix(colour, fogColour, fogLerp);
				}
				""";
		// The added block goes right after the statement ending in the factor, and it reuses the
		// length(...) expression found there as the distance.
		String patched = VoxyFogShaderPatch.patch(blit);
		String factor = "endParams.y, 0.0, 1.0);";
		// endParams.w picks the mode: zero keeps fogLerp, a positive value replaces it, and a
		// negative value takes the max of both, with abs(w) as the density. For example, w = -0.05
		// at distance 20 gives 1 - exp(-1) ≈ 0.632, and the larger of that and the linear value is
		// kept.
		assertEquals(blit.replace(factor, factor + """

				    if (endParams.w != 0.0) {
				        float cytavoExp = 1.0 - exp(-abs(endParams.w) * length(vec3(position.xy, depth)));
				        fogLerp = endParams.w < 0.0 ? max(fogLerp, cytavoExp) : cytavoExp;
				    }
				"""), patched);
		// endParams may come first in the expression.
		assertTrue(VoxyFogShaderPatch.patch("float f = endParams.z * length(p);\n")
				.contains("exp(-abs(endParams.w) * length(p))"));
		// No fog factor, or two, and the shader stays Voxy's own.
		String none = "float f = length(p);\n";
		// assertSame shows the input string itself is returned, not a copy.
		assertSame(none, VoxyFogShaderPatch.patch(none));
		// Adds a second endParams-times-length expression, so the shader now has two fog factors.
		String twice = blit.replace("colour = mix", "float again = endParams.x * length(q);\n    colour = mix");
		assertSame(twice, VoxyFogShaderPatch.patch(twice));
	}
}
