/*
 * Defines a density function that, when SellacityWorldConfig is enabled, replaces the native
 * terrain offset or factor near marked mask cells with a weighted blend over a 5x5 quart
 * neighbourhood. Compiling unwraps nested layers to the native parts, compiles their samplers, and
 * seeds a SellacityMask and a SellacityDepthNoise from two randoms taken from the context. The
 * resulting Sampler returns the native value wherever no nearby cell is marked, and offsetPart
 * chooses whether an instance yields the offset or the factor.
 */
package com.cytavo.world.gen.sellacity;

import com.cytavo.world.biome.CursedBiomes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.Interval;
import net.minecraft.world.level.levelgen.BitRandomSource;
import net.minecraft.world.level.levelgen.densityfunction.DensityBuffer;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;
import net.minecraft.world.level.levelgen.densityfunction.DensitySampler;
import net.minecraft.world.level.levelgen.densityfunction.DensityVolume;
import net.minecraft.world.level.levelgen.densityfunction.DfRewriteRule;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/**
 * Density function that blends Sellacity terrain into the native offset or factor part.
 */
public record SellacityHeight(
		DensityFunction offset, DensityFunction factor, boolean offsetPart, boolean amplified
) implements DensityFunction {
	public static final MapCodec<SellacityHeight> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			DensityFunction.CODEC.fieldOf("offset").forGetter(SellacityHeight::offset),
			DensityFunction.CODEC.fieldOf("factor").forGetter(SellacityHeight::factor),
			Codec.BOOL.fieldOf("offset_part").forGetter(SellacityHeight::offsetPart),
			Codec.BOOL.optionalFieldOf("amplified", false).forGetter(SellacityHeight::amplified)
	).apply(instance, SellacityHeight::new));

	/**
	 * Strips holder wrappers and nested SellacityHeight layers down to the native function of the
	 * chosen part, so rewriting or compiling an already wrapped function does not stack the
	 * blending twice.
	 */
	private static DensityFunction nativePart(DensityFunction function, boolean offsetPart) {
		while (function instanceof DensityFunctions.HolderHolder holder) function = holder.function().value();
		if (function instanceof SellacityHeight height)
			return nativePart(offsetPart ? height.offset : height.factor, offsetPart);
		return function;
	}

	@Override
	public DensityFunction rewriteChildren(DfRewriteRule rule) {
		return new SellacityHeight(
				rule.rewrite(nativePart(offset, true)),
				rule.rewrite(nativePart(factor, false)),
				offsetPart,
				amplified
		);
	}

	@Override
	public int domainAxes() {
		// Native axes plus the X (1) and Z (4) axes used by the mask and depth noise.
		return nativePart(offset, true).domainAxes() | nativePart(factor, false).domainAxes() | 1 | 4;
	}

	public Interval range() {
		return Interval.INFINITE;
	}

	public MapCodec<SellacityHeight> codec() {
		return CODEC;
	}

	@Override
	public DensitySampler compileSampler(CompileContext context) {
		DensitySampler originalOffset = nativePart(offset, true).compileSampler(context);
		DensitySampler originalFactor = nativePart(factor, false).compileSampler(context);
		// When disabled, the native sampler is returned directly and the mask and depth noise are
		// never built.
		if (!SellacityWorldConfig.enabled()) return offsetPart ? originalOffset : originalFactor;

		// Mask and depth noise each get their own random from the context, adapted to the integer
		// and double suppliers their constructors take.
		BitRandomSource maskRandom = (BitRandomSource)context.createEndIslandRandom();
		BitRandomSource depthRandom = (BitRandomSource)context.createEndIslandRandom();
		return new Sampler(originalOffset, originalFactor, offsetPart, amplified, domainAxes(),
				new SellacityMask(maskRandom::nextInt, () -> sourceDouble(maskRandom)),
				new SellacityDepthNoise(depthRandom::nextInt, () -> sourceDouble(depthRandom)));
	}

	private static double sourceDouble(BitRandomSource random) {
		// Joins a 26-bit and a 27-bit draw into one 53-bit integer and scales it to produce the
		// double supplier's value.
		return (((long)random.next(26) << 27) + random.next(27)) * 1.1102230246251565E-16;
	}

	private record Sampler(
			DensitySampler offset, DensitySampler factor, boolean offsetPart,
			boolean amplified, int axes, SellacityMask mask, SellacityDepthNoise depth
	) implements DensitySampler {
		@Override
		public float sampleValue(SamplerContext context, int x, int y, int z) {
			// floorDiv keeps negative blocks in the right quart, e.g. block -1 maps to quart -1
			// where plain division would give 0.
			int qx = Math.floorDiv(x, 4);
			int qz = Math.floorDiv(z, 4);
			boolean affected = false;
			// If none of the 25 cells within two quarts is marked, the column keeps the native
			// value untouched.
			for (int dx = -2; dx <= 2 && !affected; dx++)
				for (int dz = -2; dz <= 2 && !affected; dz++)
					affected = mask.at(qx + dx, qz + dz) != 0;
			if (!affected) return (offsetPart ? offset : factor).sampleValue(context, x, y, z);

			double shapedDepth = depth.shaped(qx, qz);
			// center is the height at the sample column itself; neighbours taller than it get half
			// weight below, which pulls the blend toward lower ground.
			float center = height(mask.at(qx, qz), context, qx, y, qz, shapedDepth);
			float sumH = 0.0F, sumV = 0.0F, sumW = 0.0F;
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					int nx = qx + dx, nz = qz + dz;
					int kind = mask.at(nx, nz);
					float h = height(kind, context, nx, y, nz, shapedDepth);
					float variation;
					if (kind == 0) {
						// Invert SellacityHeightMath.factor to recover the native variation.
						float nativeFactor = factor.sampleValue(context, nx * 4, y, nz * 4);
						// The inversion divides by this factor, so zero, negative or NaN values
						// are rejected here instead of yielding infinities.
						if (!(nativeFactor > 0.0F))
							throw new IllegalStateException("Sellacity encountered a nonpositive native terrain factor");
						// Solves factor = 0.75 / (v * 0.9 + 0.1) for v; e.g. a native factor of
						// 0.75 gives v = 1.
						variation = (0.75F / nativeFactor - 0.1F) / 0.9F;
					} else {
						variation = biome(kind).variation;
						// Amplified terrain maps variation v to 1 + 4v, e.g. 0.1 becomes 1.4.
						if (amplified) variation = 1.0F + variation * 4.0F;
					}
					// Distance weight divided by h + 2; e.g. the centre cell with h = 0 gets 10 /
					// sqrt(0.2) / 2, about 11.18.
					float weight = SellacityHeightMath.weight(dx, dz) / (h + 2.0F);
					if (h > center) weight /= 2.0F;
					sumH += h * weight; sumV += variation * weight; sumW += weight;
				}
			}
			if (!(sumW > 0.0F)) throw new IllegalStateException("Sellacity terrain profile has nonpositive total weight");
			float h = sumH / sumW, v = sumV / sumW;
			// The offset is mean(h, depth) / 128 - 1, the exact inverse of the decoding in
			// height(); e.g. h = 0 with depth 0 gives 63.75 / 128 - 1, about -0.502.
			return offsetPart
					? (float)(SellacityHeightMath.mean(h, shapedDepth) / 128.0 - 1.0)
					: (float)SellacityHeightMath.factor(v);
		}

		private float height(int kind, SamplerContext context, int qx, int y, int qz, double shapedDepth) {
			if (kind == 0) {
				// Invert SellacityHeightMath.mean to recover the native base height.
				double mean = (offset.sampleValue(context, qx * 4, y, qz * 4) + 1.0) * 128.0;
				// e.g. a native offset of -0.5 with depth 0 gives mean 64 and h = 0.25 / 17, about
				// 0.0147.
				return (float)((mean - 63.75 - 6.8 * shapedDepth) / 17.0);
			}
			float h = biome(kind).baseHeight;
			// Amplified terrain maps base height h to 1 + 2h, e.g. 0.1 becomes 1.2.
			return amplified ? 1.0F + h * 2.0F : h;
		}

		/**
		 * Mask kinds 1 to 3 name the three natural cursed biomes; kind 0 means native terrain and
		 * is handled by the callers before this is reached.
		 */
		private static CursedBiomes.Natural biome(int kind) {
			return switch (kind) {
				case 1 -> CursedBiomes.Natural.BARRENS;
				case 2 -> CursedBiomes.Natural.RUINS;
				case 3 -> CursedBiomes.Natural.DESOLATION;
				default -> throw new IllegalArgumentException("Unknown Sellacity height kind " + kind);
			};
		}

		public void sampleVolume(SamplerContext context, DensityBuffer output, DensityVolume volume) {
			// Y-dependent (axis flag 2) samplers cannot reuse one value per column.
			if ((axes & 2) != 0) {
				DensitySampler.sampleVolumeNaive(context, output, volume, this);
				return;
			}
			// Otherwise each column is sampled once at the volume's lowest y, and that value is
			// copied to every y in the column.
			for (int z = 0; z < volume.sizeZ(); z++) {
				for (int x = 0; x < volume.sizeX(); x++) {
					float value = sampleValue(context, volume.blockX(x),
							volume.minBlockY(), volume.blockZ(z));
					for (int y = 0; y < volume.sizeY(); y++)
						output.set(volume.indexUnchecked(x, y, z), value);
				}
			}
		}
	}
}
