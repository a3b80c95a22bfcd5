/*
 * Checks how SellacityWeather.capture splits a frame's rain columns into runs. It builds a client
 * level with known biomes and reads back the run array that capture writes into a render state.
 * Each entry is the exclusive end index of a run of consecutive columns, negated when that run is
 * acidic. The test shows that the biome is sampled at the camera's height and that an empty frame
 * leaves zero runs.
 */
package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.world.biome.CursedBiomes;
import com.hbm.world.biome.NtmBiomes;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Which rain columns fall as acidic rain: runs of columns, ends signed by their texture. */
class SellacityWeatherTest {
	/** The render state as MixinWeatherRenderState makes it on a client: a run array that grows, and its count. */
	private static final class State extends WeatherRenderState {
		int[] runs = new int[0];
		/**
		 * Stays at -1 until capture sets it, so captured() called before that would fail on a
		 * negative copy length.
		 */
		int count = -1;

		@Override
		public int cytavo$rainTextureRunCount() {
			return count;
		}

		@Override
		public void cytavo$rainTextureRunCount(int count) {
			this.count = count;
		}

		@Override
		public int[] cytavo$rainTextureRuns(int required) {
			// Asked for 3 at length 0 it gives length 3; asked for 4 next it gives a new array of
			// length 6, and the old entries are not copied.
			if (runs.length < required) runs = new int[Math.max(required, runs.length * 2)];
			return runs;
		}

		int[] captured() {
			// Copies only the first count entries, since the array may be longer than this frame
			// needs.
			return Arrays.copyOf(runs, count);
		}
	}

	@Test
	void barrensAndRuinsColumnsRunAsAcidicRainAtTheCamerasHeight() {
		ClientLevel level = new ClientLevel(Level.OVERWORLD, TestServer.get().registryAccess());
		var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
		Holder<Biome> barrens = biomes.getOrThrow(CursedBiomes.BARRENS);
		Holder<Biome> ruins = biomes.getOrThrow(CursedBiomes.RUINS);
		Holder<Biome> crater = biomes.getOrThrow(NtmBiomes.CRATER);
		// Above y 64: barrens west of x 70100, ruins from 70108, HBM's crater between; crater below.
		for (int cx = 4378; cx <= 4381; cx++)
			level.getChunk(cx, 0).fillBiomesFromNoise((qx, qy, qz) -> qy < 16 ? crater
					: qx * 4 < 70_100 ? barrens : qx * 4 >= 70_108 ? ruins : crater);
		State state = new State();
		// Traced: 70096 and 70097 are barrens, 70100 and 70104 crater, 70108 ruins and 70050
		// barrens. All of them lie in chunks 4378 to 4381, which span x 70048 to 70111, so indices
		// 0 to 1 end at -2, 2 to 3 at 4, and 4 to 5 at -6.
		for (int x : new int[] {70_096, 70_097, 70_100, 70_104, 70_108, 70_050})
			state.rainColumns.add(new WeatherEffectRenderer.ColumnInstance(x, 0));

		// Two acidic, two ordinary, two acidic: each run's end index, negative for acidic rain.
		SellacityWeather.capture(level, new Vec3(70_080, 100.7, 0), state);
		assertArrayEquals(new int[] {-2, 4, -6}, state.captured());
		// Seen from below y 64 the same columns are all ordinary: one run.
		SellacityWeather.capture(level, new Vec3(70_080, 40, 0), state);
		assertArrayEquals(new int[] {6}, state.captured());
		// Without rain no run is left over from the last frame.
		state.rainColumns.clear();
		SellacityWeather.capture(level, new Vec3(70_080, 100, 0), state);
		assertEquals(0, state.count);
	}
}
