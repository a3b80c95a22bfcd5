/*
 * Covers two client fog pieces. CursedBiomeFog.sample reads biomes on a grid round the camera and
 * packs a count per cursed biome into one int. count unpacks one of them by index, and apply
 * blends a FogData's colour and distances toward those biomes by their shares. TerrainExpFog turns
 * a density and two option enums into flag bits. It writes the density and the flags as a float
 * and int pair into a fog uniform buffer at a given offset, and clear zeroes that pair.
 */
package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.world.CursedWorldClientConfig;
import com.cytavo.world.biome.CursedBiomes;
import com.hbm.world.biome.NtmBiomes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

/** Cursed biome fog around the camera, and the exponential terrain fog entry of the fog buffer. */
class FogTest {
	/**
	 * Every distance gets the same value so scaled results can be read off directly (100 becomes
	 * 20, 40 or 60), and the colour is opaque.
	 */
	private static FogData fog(float distance, float red, float green, float blue) {
		FogData fog = new FogData();
		fog.environmentalStart = fog.environmentalEnd = fog.renderDistanceStart = fog.renderDistanceEnd = fog.skyEnd = fog.cloudEnd = distance;
		fog.color.set(red, green, blue, 1);
		return fog;
	}

	/**
	 * One blend step toward an 8-bit channel value: from + (to/255 - from) × share.
	 */
	private static float lerp(float from, int to, float share) {
		return from + (to / 255F - from) * share;
	}

	@Test
	void biomeFogCountsCursedSamplesAroundTheCameraAndBlendsTowardThem() {
		// A bare ClientLevel on the test server's registries; its chunks get their biomes by hand
		// below, not from world generation.
		ClientLevel level = new ClientLevel(Level.OVERWORLD, TestServer.get().registryAccess());
		var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
		Holder<Biome> barrens = biomes.getOrThrow(CursedBiomes.BARRENS);
		Holder<Biome> ruins = biomes.getOrThrow(CursedBiomes.RUINS);
		Holder<Biome> crater = biomes.getOrThrow(NtmBiomes.CRATER);
		// Barrens west of x 70000, ruins east of it, HBM's crater on the line itself.
		for (int cx = 4373; cx <= 4376; cx++)
			for (int cz = -2; cz <= 1; cz++)
				level.getChunk(cx, cz).fillBiomesFromNoise((qx, qy, qz) -> qx * 4 < 69_998 ? barrens : qx * 4 > 70_002 ? ruins : crater);
		// Of the 7×7 samples five blocks apart, three columns fall either side of the crater column.
		BlockPos camera = new BlockPos(70_000, 80, 0);
		// The sample columns sit at x 69985, 69990 … 70015. The three to the west give 3 × 7 = 21
		// barrens and the three to the east give 21 ruins. The middle column of crater counts
		// toward no index here.
		int samples = CursedBiomeFog.sample(level, camera);
		assertEquals(21, CursedBiomeFog.count(samples, 0));
		assertEquals(0, CursedBiomeFog.count(samples, 1));
		assertEquals(21, CursedBiomeFog.count(samples, 2));
		assertEquals(0, CursedBiomeFog.count(samples, 3));
		// forced changes a global client setting, so the finally block must turn it back off for
		// later tests.
		CursedWorldClientConfig.forced(true);
		try {
			// In schizo mode every other sample counts as the digamma crater.
			int schizo = CursedBiomeFog.sample(level, camera);
			assertEquals(21, CursedBiomeFog.count(schizo, 0));
			assertEquals(7, CursedBiomeFog.count(schizo, 3));
		} finally {
			CursedWorldClientConfig.forced(false);
		}

		// Barrens first, then ruins, each pulling the colour by its share of the 49 samples.
		FogData mixed = fog(100, 1, 1, 1);
		// With false and raw samples only the colour moves, and environmentalStart stays at 100;
		// the calls below pass true and the distances shrink.
		CursedBiomeFog.apply(mixed, samples, false);
		// About 0.4286. Red, for example, goes from 1 to about 0.894 on the barrens step, then to
		// about 0.571 on the ruins step, so the order of the steps matters.
		float share = 21 / 49F;
		assertEquals(lerp(lerp(1, 0xC0, share), 0x24, share), mixed.color.x, 1e-5F);
		assertEquals(lerp(lerp(1, 0x5A, share), 0x23, share), mixed.color.y, 1e-5F);
		assertEquals(lerp(lerp(1, 0x39, share), 0x18, share), mixed.color.z, 1e-5F);
		assertEquals(100, mixed.environmentalStart);

		// All barrens: its colour, start at a fifth and ends at three fifths of the native distances.
		FogData full = fog(100, 0, 0, 0);
		// 49 in the lowest field means every sample is barrens: start 100 → 20, the ends 100 → 60.
		CursedBiomeFog.apply(full, 49, true);
		assertEquals(0xC0 / 255F, full.color.x, 1e-6F);
		assertEquals(0x39 / 255F, full.color.z, 1e-6F);
		assertEquals(20, full.environmentalStart, 1e-4F);
		assertEquals(20, full.renderDistanceStart, 1e-4F);
		assertEquals(60, full.environmentalEnd, 1e-4F);
		assertEquals(60, full.skyEnd, 1e-4F);
		assertEquals(60, full.cloudEnd, 1e-4F);
		// A whole crater: black, starting at once and ending at two fifths.
		FogData digamma = fog(100, 0.5F, 0.5F, 0.5F);
		// Shifting by 18 puts 49 in index 3, the same field count(schizo, 3) reads above; each
		// field is therefore six bits, enough for 49.
		CursedBiomeFog.apply(digamma, 49 << 18, true);
		assertEquals(0, digamma.color.x, 1e-6F);
		assertEquals(0, digamma.environmentalStart, 1e-4F);
		assertEquals(40, digamma.renderDistanceEnd, 1e-4F);
		// No cursed sample leaves the fog as it was.
		FogData none = fog(100, 0.5F, 0.25F, 0.75F);
		// A zero count word means nothing is cursed, and apply must leave colour and distances
		// untouched.
		CursedBiomeFog.apply(none, 0, true);
		assertEquals(0.25F, none.color.y);
		assertEquals(100, none.environmentalEnd);
	}

	@Test
	void terrainFogEntriesCarryTheDensityAndItsFlags() {
		// Density 0 sets no flags whatever the boolean. A positive density sets EXP and EDGE, and
		// the boolean adds one more bit, giving 7.
		assertEquals(0, TerrainExpFog.flags(0, true));
		assertEquals(TerrainExpFog.EXP | TerrainExpFog.EDGE, TerrainExpFog.flags(0.1F, false));
		assertEquals(7, TerrainExpFog.flags(0.1F, true));
		// 48 = the 40-byte native block + a 4-byte float + a 4-byte int.
		assertEquals(48, TerrainExpFog.NATIVE_SIZE);

		ByteBuffer buffer = ByteBuffer.allocate(TerrainExpFog.SODIUM_PREFIX + 8).order(ByteOrder.BIG_ENDIAN);
		TerrainExpFog.write(buffer, TerrainExpFog.NATIVE_PREFIX, 0.05F, TerrainExpFog.EdgeRamp.KEEP_VANILLA,
				TerrainExpFog.Darkness.COMBINE_RANGES, true);
		// In native order, after the 40 bytes of the native block; relative writes go on after it.
		assertEquals(ByteOrder.nativeOrder(), buffer.order());
		// The pair is written at absolute offsets prefix and prefix + 4, and the position is then
		// left just past it.
		assertEquals(0.05F, buffer.getFloat(40));
		assertEquals(7, buffer.getInt(44));
		assertEquals(48, buffer.position());
		int[] flags = new int[4];
		// Each write at 184 leaves the position at 192, and each flags value is read back before
		// the next write overwrites it.
		TerrainExpFog.write(buffer, 184, 0.05F, TerrainExpFog.EdgeRamp.SOURCE_ONLY, TerrainExpFog.Darkness.COMBINE_RANGES, true);
		flags[0] = buffer.getInt(188);
		TerrainExpFog.write(buffer, 184, 0.05F, TerrainExpFog.EdgeRamp.KEEP_VANILLA, TerrainExpFog.Darkness.EXP_REPLACES_RANGE, true);
		flags[1] = buffer.getInt(188);
		TerrainExpFog.write(buffer, 184, 0.05F, TerrainExpFog.EdgeRamp.KEEP_VANILLA, TerrainExpFog.Darkness.COMBINE_RANGES, false);
		flags[2] = buffer.getInt(188);
		TerrainExpFog.write(buffer, 184, 0, TerrainExpFog.EdgeRamp.KEEP_VANILLA, TerrainExpFog.Darkness.COMBINE_RANGES, true);
		flags[3] = buffer.getInt(188);
		// SOURCE_ONLY drops the 2 bit (7 → 5); EXP_REPLACES_RANGE and a false boolean each drop
		// the 4 bit (→ 3); zero density clears everything.
		assertEquals("[5, 3, 3, 0]", Arrays.toString(flags));
		assertEquals(192, buffer.position());
		// clear zeroes both values and also leaves the position at offset + 8.
		TerrainExpFog.clear(buffer, 40);
		assertEquals(0, buffer.getFloat(40));
		assertEquals(0, buffer.getInt(44));
		assertEquals(48, buffer.position());
	}
}
