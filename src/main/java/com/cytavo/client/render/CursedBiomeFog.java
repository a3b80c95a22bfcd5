package com.cytavo.client.render;

import com.cytavo.world.CursedWorldClientConfig;
import com.cytavo.world.biome.CursedBiomes;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;
import net.minecraft.client.renderer.fog.environment.FogEnvironment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;

import org.jspecify.annotations.Nullable;

/// Per-biome atmospheric fog blending. The biomes around the camera are sampled on a 7×7 grid,
/// one sample every five blocks, so the fog ramps in before the camera is inside a patch.
public final class CursedBiomeFog {

	private CursedBiomeFog() {
	}

	/// Counts the samples of each of the four cursed biomes, six bits per biome. With the schizo
	/// mode on, every sample outside the first three biomes counts as the digamma crater.
	public static int sample(final ClientLevel level, final BlockPos position) {
		// Six bits per biome hold up to 63, and the grid has only 49 samples, so no count can
		// carry into the next biome's field.
		int counts = 0;
		final boolean forced = CursedWorldClientConfig.schizoMode();
		final BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos();
		for (int x = -3; x <= 3; x++) {
			for (int z = -3; z <= 3; z++) {
				final Holder<Biome> biome = level.getBiome(sample.set(
						position.getX() + x * 5, position.getY(), position.getZ() + z * 5));
				// The first match wins. The schizo flag is checked only after the other three, so
				// a barrens, desolation or ruins sample keeps its own kind. Any sample outside the
				// four cursed biomes becomes kind 3.
				final int kind = biome.is(CursedBiomes.BARRENS) ? 0
						: biome.is(CursedBiomes.DESOLATION) ? 1
						: biome.is(CursedBiomes.RUINS) ? 2
						: biome.is(CursedBiomes.DIGAMMA_CRATER) || forced ? 3 : -1;
				if (kind >= 0) counts += 1 << (kind * 6);
			}
		}
		return counts;
	}

	/**
	 * Biome index runs 0 to 3, in the order used by sample. For example, all 49 samples in ruins
	 * gives count(samples, 2) = 49.
	 */
	public static int count(final int samples, final int biome) {
		return samples >>> (biome * 6) & 0x3F;
	}

	/// Whether the native fog environment that applies to the camera is the atmospheric one.
	public static boolean atmospheric(final Camera camera) {
		// No fluid is looked up as ATMOSPHERIC, so the search finds the environment used in open
		// air.
		FogType type = camera.getFluidInCamera();
		if (type == FogType.NONE) {
			type = FogType.ATMOSPHERIC;
		}
		// The first applicable environment decides, so the order of FOG_ENVIRONMENTS matters.
		// Reaching the end without a match throws.
		for (final FogEnvironment environment : FogRenderer.FOG_ENVIRONMENTS) {
			if (environment.isApplicable(type, camera.entity())) {
				return environment instanceof AtmosphericFogEnvironment;
			}
		}
		throw new IllegalStateException("No native fog environment applies to the camera");
	}

	/// The ruins biome as a [FogOverrides] selection: a pure density override that grows with the
	/// share of ruins samples around the camera.
	public static FogOverrides.@Nullable Selection select(final ClientLevel level, final Camera camera) {
		if (!atmospheric(camera)) return null;
		final int ruins = count(sample(level, camera.entity().blockPosition()), 2);
		if (ruins == 0) return null;
		// Density scales linearly with the ruins share: 49 ruins samples give 0.75, and 14 give
		// about 0.214.
		return FogOverrides.Selection.density(0.75F * (ruins / 49F));
	}

	/// Blends the fog colour toward each sampled biome's colour and, when `ranges` is set, scales
	/// the environmental, render distance, sky and cloud distances by the same amounts.
	public static void apply(final FogData fog, final int samples, final boolean ranges) {
		// Zero means no cursed biome was sampled, so the native fog is left as it is.
		if (samples == 0) return;
		if (ranges) {
			fog.environmentalStart = range(fog.environmentalStart, samples, true);
			fog.environmentalEnd = range(fog.environmentalEnd, samples, false);
			fog.renderDistanceStart = range(fog.renderDistanceStart, samples, true);
			fog.renderDistanceEnd = range(fog.renderDistanceEnd, samples, false);
			fog.skyEnd = range(fog.skyEnd, samples, false);
			fog.cloudEnd = range(fog.cloudEnd, samples, false);
		}
		double red = fog.color.x;
		double green = fog.color.y;
		double blue = fog.color.z;
		for (int biome = 0; biome < 4; biome++) {
			final int count = count(samples, biome);
			if (count == 0) continue;
			final int color = switch (biome) {
				case 0 -> 0xC05A39;
				case 1 -> 0x5C5B66;
				case 2 -> 0x242318;
				default -> 0x000000;
			};
			// Biomes blend one after another, so at equal counts a later biome pulls harder. All
			// 49 samples in the crater turn the colour fully black.
			final double alpha = count / 49F;
			red += (((color >>> 16) & 0xFF) / 255D - red) * alpha;
			green += (((color >>> 8) & 0xFF) / 255D - green) * alpha;
			blue += ((color & 0xFF) / 255D - blue) * alpha;
		}
		fog.color.x = (float)red;
		fog.color.y = (float)green;
		fog.color.z = (float)blue;
	}

	/**
	 * Pulls the distance toward original × multiplier by each biome's share in turn. For example,
	 * an original of 100 with all 49 samples barrens gives a start of 20 and an end of 60.
	 */
	private static float range(float original, final int samples, final boolean start) {
		float result = original;
		for (int biome = 0; biome < 4; biome++) {
			final int count = count(samples, biome);
			if (count == 0) continue;
			final float multiplier = start ? switch (biome) {
				case 0 -> 0.2F;
				case 1 -> 0.8F;
				case 2 -> 1F;
				default -> 0F;
			} : switch (biome) {
				case 0 -> 0.6F;
				case 1 -> 0.9F;
				case 2 -> 1F;
				default -> 0.4F;
			};
			result += (original * multiplier - result) * (count / 49F);
		}
		return result;
	}
}
