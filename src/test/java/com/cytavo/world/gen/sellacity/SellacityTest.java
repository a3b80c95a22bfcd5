/*
 * Checks the Sellacity worldgen. Its biome source maps mask kinds to biomes, its height function
 * blends toward native terrain, its road feature follows the road map, its structure rules keep
 * some structures out, and its rain harms players. The overworld generator is reloaded from data
 * packs with the Sellacity setting switched on just for the load, and the mask is taken from a
 * climate sampler on the server's seed. quart scans a fixed area of the band for a column whose
 * 5x5 neighbourhood is all one mask kind, giving each test positions that are deep inside one
 * kind. Kinds run 0 for none, then 1, 2 and 3 for barrens, ruins and desolation.
 */
package com.cytavo.world.gen.sellacity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.world.biome.CursedBiomes;
import com.cytavo.world.biome.SellacityBiomeSource;
import com.cytavo.world.feature.SellacityRoadFeature;
import com.hbm.config.ContentConfig;
import com.hbm.config.HbmConfig;
import com.hbm.extprop.LivingHazards;
import com.hbm.registration.Registrar;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.BitRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensitySampler;
import net.minecraft.world.level.levelgen.densityfunction.DfRewriteRule;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.Test;

/** The Sellacity world: the overworld as the game reads it with Sellacity enabled, at x 90000..99999. */
class SellacityTest {
	/**
	 * Block x where the band starts; quart coordinates are a quarter of this.
	 */
	private static final int BAND = 90000;

	/** The overworld's generator, read from the data packs as the server reads it, with Sellacity on or off. */
	private static ChunkGenerator overworld(boolean sellacity) {
		HbmConfig.Store content = ((ContentConfig) HbmConfig.CONTENT).store();
		// The data pack load reads this setting, so it must be set before loading, and the finally
		// block resets it so the server and other tests still see Sellacity off.
		content.set(SellacityWorldConfig.ENABLED, sellacity);
		try {
			RegistryAccess registries = RegistryDataLoader.load();
			return registries.lookupOrThrow(Registries.LEVEL_STEM).getValueOrThrow(LevelStem.OVERWORLD).generator();
		} finally {
			content.set(SellacityWorldConfig.ENABLED, false);
		}
	}

	/** A level of the server over the Sellacity overworld generator. */
	private static ServerLevel sellacityLevel(MinecraftServer server) {
		return new ServerLevel(server, Level.OVERWORLD, overworld(true), new RandomState(server.getWorldSeed()));
	}

	private static Climate.Sampler sampler(MinecraftServer server) {
		return new RandomState(server.getWorldSeed()).createClimateSampler();
	}

	/** The first quart (x, z) in the band, scanning rows, whose 5x5 quarts around it all pass. */
	private static int[] quart(SellacityMask mask, IntPredicate kind) {
		return quart(mask, kind, 1);
	}

	/** The same, among the quarts at (step - 2) of every step; a step of 4 gives chunk centres. */
	private static int[] quart(SellacityMask mask, IntPredicate kind, int step) {
		// Scans quarts 23000..23399 on x (blocks 92000 on) and -9500..-9201 on z.
		int x0 = BAND / 4 + 500, z0 = -9500, w = 400, h = 300;
		byte[] area = mask.area(x0, z0, w, h);
		// A margin of 2 keeps every 5x5 neighbourhood inside the sampled area.
		for (int z = 2; z < h - 2; z++)
			for (int x = 2; x < w - 2; x++) {
				// With step 4, only quarts whose coordinates are 2 mod 4 are kept; such a quart
				// starts at block offset 8 in its chunk, which is the chunk's centre.
				if (step > 1 && (Math.floorMod(x0 + x, step) != 2 || Math.floorMod(z0 + z, step) != 2)) continue;
				boolean all = true;
				for (int dz = -2; dz <= 2 && all; dz++)
					for (int dx = -2; dx <= 2 && all; dx++)
						all = kind.test(area[x + dx + (z + dz) * w]);
				if (all) return new int[] {x0 + x, z0 + z};
			}
		throw new AssertionError("no such column in the band");
	}

	private static ResourceKey<Biome> key(Holder<Biome> biome) {
		return biome.unwrapKey().orElseThrow();
	}

	@Test
	void biomeSourceMapsOverworldColumnsToSellacityBiomes() {
		MinecraftServer server = TestServer.get();
		// off (as the server started): the overworld keeps its own source
		assertInstanceOf(MultiNoiseBiomeSource.class, server.overworld().getChunkSource().getGenerator().getBiomeSource());
		SellacityBiomeSource source = assertInstanceOf(SellacityBiomeSource.class, overworld(true).getBiomeSource());
		assertTrue(source.possibleBiomes().stream().anyMatch(b -> b.is(CursedBiomes.RUINS)));

		Climate.Sampler sampler = sampler(server);
		BiomeResolver resolver = source.createResolver(sampler);
		BiomeResolver plain = overworld(false).getBiomeSource().createResolver(sampler);
		SellacityMask mask = sampler.cytavo$sellacityMask();
		int x0 = BAND / 4 + 576, z0 = -9500, w = 128;
		// The chunk resolver covers a 128 x 4 x 128 block of quarts starting at x0, y 0 and z0,
		// the same columns the loop visits.
		BiomeResolver chunkResolver = source.createResolverForChunk(sampler, x0, 0, z0, w, 4, w);
		int[] seen = new int[4];
		for (int z = z0; z < z0 + w; z++)
			for (int x = x0; x < x0 + w; x++) {
				// The kind, from 0 to 3, is also the index into seen.
				int kind = mask.at(x, z);
				seen[kind]++;
				Holder<Biome> biome = resolver.getNoiseBiome(x, 16, z);
				ResourceKey<Biome> expected = switch (kind) {
					case 1 -> CursedBiomes.BARRENS;
					case 2 -> CursedBiomes.RUINS;
					case 3 -> CursedBiomes.DESOLATION;
					// Kind 0 is outside Sellacity and must keep the biome the plain overworld
					// source gives.
					default -> key(plain.getNoiseBiome(x, 16, z));
				};
				assertSame(expected, key(biome), "quart " + x + ", " + z);
				// The chunk resolver is queried at another height and must still agree, so the
				// mapping rests on x and z alone.
				assertSame(expected, key(chunkResolver.getNoiseBiome(x, 40, z)));
			}
		assertTrue(seen[0] > 0 && seen[1] > 0 && seen[2] > 0 && seen[3] > 0, "every kind in the sample");

		// the level built on it gives its chunks those biomes
		ServerLevel level = sellacityLevel(server);
		int[] ruins = quart(mask, k -> k == 2);
		// Multiplying a quart coordinate by 4 gives a block coordinate inside that quart.
		assertTrue(level.getBiome(new BlockPos(ruins[0] * 4, 70, ruins[1] * 4)).is(CursedBiomes.RUINS));
	}

	/** A density function of one value everywhere. */
	private record Flat(float value) implements DensityFunction {
		/**
		 * A unit codec, because the record carries nothing that needs encoding.
		 */
		@Override public MapCodec<Flat> codec() { return MapCodec.unit(this); }
		@Override public DensityFunction rewriteChildren(DfRewriteRule rule) { return this; }
		@Override public int domainAxes() { return 0; }
		/**
		 * The sampler ignores its context and coordinates.
		 */
		@Override public DensitySampler compileSampler(CompileContext context) { return (c, x, y, z) -> value; }
	}

	/** The world seed's random bits (java.util.Random's generator), as world generation draws them. */
	private static final class SeedBits implements BitRandomSource {
		private long seed;

		SeedBits(long seed) { setSeed(seed); }

		/**
		 * Scrambles the seed and keeps its low 48 bits, as java.util.Random does.
		 */
		@Override public void setSeed(long seed) { this.seed = (seed ^ 0x5DEECE66DL) & (1L << 48) - 1; }

		@Override public int next(int bits) {
			// Advances the 48-bit state and returns its top bits; with bits 32 that means state
			// bits 16..47.
			seed = seed * 0x5DEECE66DL + 0xBL & (1L << 48) - 1;
			return (int) (seed >>> 48 - bits);
		}

		/**
		 * The height function's compilation is expected to draw only bits, so a Gaussian draw
		 * fails loudly.
		 */
		@Override public double nextGaussian() { throw new UnsupportedOperationException(); }
	}

	private static DensitySampler compile(DensityFunction function, long seed) {
		// The context's random factory hands out a new generator at the world seed each time it is
		// asked.
		return function.compileSampler(() -> new SeedBits(seed));
	}

	@Test
	void heightFunctionBlendsSellacityTerrainIntoTheNative() {
		MinecraftServer server = TestServer.get();
		assertSame(SellacityHeight.CODEC, BuiltInRegistries.DENSITY_FUNCTION_TYPE.getValue(Identifier.parse("cytavo:sellacity_height")));
		SellacityMask mask = sampler(server).cytavo$sellacityMask();
		long seed = server.getWorldSeed();
		// Two distinct native values, so a result can be traced to the offset or the factor.
		Flat offset = new Flat(0.1F), factor = new Flat(0.75F);
		SellacityHeight offsetPart = new SellacityHeight(offset, factor, true, false);
		SellacityHeight factorPart = new SellacityHeight(offset, factor, false, false);
		int[] barrens = quart(mask, k -> k == 1), none = quart(mask, k -> k == 0);
		int[] edge = none.clone();
		while (mask.at(edge[0] + 2, edge[1]) == 0) edge[0]++;
		SamplerContext context = new SamplerContext();
		HbmConfig.Store content = ((ContentConfig) HbmConfig.CONTENT).store();
		// Sampling reads the setting, so it stays on while sampling and is reset in finally.
		content.set(SellacityWorldConfig.ENABLED, true);
		try {
			DensitySampler offsets = compile(offsetPart, seed), factors = compile(factorPart, seed);
			// no Sellacity within two quarts: the native value
			assertEquals(0.1F, offsets.sampleValue(context, none[0] * 4, 64, none[1] * 4));
			assertEquals(0.75F, factors.sampleValue(context, none[0] * 4, 64, none[1] * 4));
			// inside the barrens: the barrens' variation alone
			assertEquals(SellacityHeightMath.factor(CursedBiomes.Natural.BARRENS.variation),
					factors.sampleValue(context, barrens[0] * 4, 64, barrens[1] * 4), 1e-4);
			assertTrue(offsets.sampleValue(context, barrens[0] * 4, 64, barrens[1] * 4) != 0.1F);
			// at the edge: between the native and the barrens
			float blended = factors.sampleValue(context, edge[0] * 4 + 1, 64, edge[1] * 4 + 2);
			// The blended factor lies strictly between the native 0.75 and the factor for
			// variation 0.
			assertTrue(blended > 0.75F && blended < SellacityHeightMath.factor(0F), "blend " + blended);
			// a nonpositive native factor near Sellacity can't be inverted
			DensitySampler broken = compile(new SellacityHeight(offset, new Flat(0F), false, false), seed);
			// A native factor of 0 is nonpositive, so sampling near Sellacity throws.
			assertThrows(IllegalStateException.class, () -> broken.sampleValue(context, edge[0] * 4, 64, edge[1] * 4));
		} finally {
			content.set(SellacityWorldConfig.ENABLED, false);
		}
		// disabled: the native part, unblended
		assertEquals(0.75F, compile(factorPart, seed).sampleValue(context, barrens[0] * 4, 64, barrens[1] * 4));
	}

	private static boolean asphalt(BlockState state) {
		Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		// Either asphalt block counts as road.
		return id.equals(Identifier.parse("hbm:asphalt")) || id.equals(Identifier.parse("cytavo:asphalt_lined"));
	}

	@Test
	void roadsArePlacedFromTheTemplatesInChunksByTheRuins() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = sellacityLevel(server);
		SellacityMask mask = sampler(server).cytavo$sellacityMask();
		// Step 4 makes the quart a chunk centre.
		int[] ruins = quart(mask, k -> k == 2, 4);
		// the chunk of that quart has ruins at its centre; a floor of stone at y 64
		int minX = ruins[0] * 4 & ~15, minZ = ruins[1] * 4 & ~15;
		assertTrue(level.getBiome(new BlockPos(minX + 8, 56, minZ + 8)).is(CursedBiomes.RUINS));
		for (int x = minX; x < minX + 16; x++)
			for (int z = minZ; z < minZ + 16; z++)
				level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		Feature roads = (Feature) ((MapCodec<?>) Registrar.registered("feature").get(SellacityRoadFeature.ID))
				.codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
		// The origin lies inside the chunk, and the feature works on that chunk alone.
		assertTrue(roads.place(level, level.getChunkSource().getGenerator(), RandomSource.create(1), new BlockPos(minX + 5, 70, minZ + 9)));

		SellacityRoadMap map = level.cytavo$sellacityRoads();
		int road = 0, open = 0;
		for (int x = minX; x < minX + 16; x++)
			for (int z = minZ; z < minZ + 16; z++) {
				BlockState top = level.getBlockState(new BlockPos(x, 64, z));
				// Road cells are 7 blocks wide; floorDiv keeps negative coordinates in the right
				// cell, so -1 maps to -1 rather than 0.
				boolean onRoad = map.cell(Math.floorDiv(x, 7), Math.floorDiv(z, 7)) != null;
				assertEquals(onRoad, asphalt(top), "column " + x + ", " + z);
				assertTrue(onRoad || top.is(Blocks.STONE));
				// The bottom of the world stays air, so roads are laid on the floor and never
				// filled down.
				assertTrue(level.getBlockState(new BlockPos(x, level.getMinY(), z)).isAir());
				if (onRoad) road++; else open++;
			}
		assertTrue(road > 0 && open > 0, road + " road, " + open + " open");
		// nothing outside the chunk
		assertTrue(level.getBlockState(new BlockPos(minX - 1, 64, minZ)).isAir());

		// no ruins around: no roads
		int[] none = quart(mask, k -> k == 0);
		// Far from any ruins, place returns false and lays nothing.
		assertFalse(roads.place(level, level.getChunkSource().getGenerator(), RandomSource.create(1), new BlockPos(none[0] * 4, 70, none[1] * 4)));
	}

	@Test
	void blockedStructuresStayOutOfItsBiomes() {
		MinecraftServer server = TestServer.get();
		ChunkGenerator generator = overworld(true);
		Climate.Sampler sampler = sampler(server);
		SellacityMask mask = sampler.cytavo$sellacityMask();
		// A private registry gives two stub structures holders with their own ids, and only the id
		// differs between them.
		MappedRegistry<Structure> structures = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/structure")));
		Holder<Structure> antenna = structures.register(ResourceKey.create(structures.key(), Identifier.parse("hbm:antenna")), new Structure() {});
		Holder<Structure> other = structures.register(ResourceKey.create(structures.key(), Identifier.parse("hbm:factory")), new Structure() {});
		int[] barrens = quart(mask, k -> k == 1), ruins = quart(mask, k -> k == 2), none = quart(mask, k -> k == 0);
		ServerLevel level = server.overworld();
		java.util.function.BiFunction<Holder<Structure>, int[], StructureStart> start = (structure, quart) ->
				structure.value().generate(structure, Level.OVERWORLD, server.registryAccess(), generator, generator.getBiomeSource(),
						sampler, new RandomState(server.getWorldSeed()), server.getStructureManager(), server.getWorldSeed(),
						new ChunkPos(quart[0] >> 2, quart[1] >> 2), 0, level, biome -> true);
		assertFalse(start.apply(antenna, barrens).isValid());
		assertFalse(start.apply(antenna, ruins).isValid());
		assertTrue(start.apply(antenna, none).isValid());
		assertTrue(start.apply(other, barrens).isValid());
		// the outer barrens are not blocked
		int[] outer = quart(mask, k -> k == 3);
		assertTrue(start.apply(antenna, outer).isValid());
		// The feature rule goes by id: the hbm meteorite is listed and the cytavo one is not.
		assertTrue(SellacityStructures.feature(Identifier.parse("hbm:meteorite")));
		assertFalse(SellacityStructures.feature(Identifier.parse("cytavo:meteorite")));
	}

	@Test
	void rainHarmsInTheBarrens() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = sellacityLevel(server);
		SellacityMask mask = sampler(server).cytavo$sellacityMask();
		int[] barrens = quart(mask, k -> k == 1), none = quart(mask, k -> k == 0);
		ServerPlayer wet = player(level, "sellacity_wet", barrens);
		ServerPlayer dry = player(level, "sellacity_dry", none);
		// roofed gets a 3x3 stone roof five blocks over its head.
		ServerPlayer roofed = player(level, "sellacity_roofed", new int[] {barrens[0] + 1, barrens[1]});
		for (BlockPos roof : BlockPos.betweenClosed(roofed.blockPosition().offset(-1, 5, -1), roofed.blockPosition().offset(1, 5, 1)))
			level.setBlock(roof, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		// a roof over its own column alone shelters a player standing in the middle of it
		ServerPlayer sheltered = player(level, "sellacity_sheltered", new int[] {barrens[0] + 2, barrens[1]});
		// sheltered gets a single stone block directly above, five blocks up.
		level.setBlock(sheltered.blockPosition().above(5), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		double wetRads = LivingHazards.radiation(wet), dryRads = LivingHazards.radiation(dry);
		level.tick(() -> true);
		// no rain yet
		assertEquals(wetRads, LivingHazards.radiation(wet));
		assertEquals(null, wet.getEffect(MobEffects.POISON));

		// Clear time 0, rain time 6000, raining on and thunder off start the rain.
		level.setWeatherParameters(0, 6000, true, false);
		level.tick(() -> true);
		MobEffectInstance poison = wet.getEffect(MobEffects.POISON);
		assertNotNull(poison);
		// Amplifier 1 is Poison II.
		assertEquals(1, poison.getAmplifier());
		// One rainy tick in the barrens adds 0.5 radiation.
		assertEquals(wetRads + 0.5, LivingHazards.radiation(wet), 1e-9);
		assertEquals(dryRads, LivingHazards.radiation(dry));
		assertEquals(null, dry.getEffect(MobEffects.POISON));
		assertEquals(null, roofed.getEffect(MobEffects.POISON));
		assertEquals(null, sheltered.getEffect(MobEffects.POISON));
		for (ServerPlayer player : new ServerPlayer[] {wet, dry, roofed, sheltered}) player.discard();
	}

	private static ServerPlayer player(ServerLevel level, String name, int[] quart) {
		// The +1 puts the player inside the quart rather than on its edge.
		int x = quart[0] * 4 + 1, z = quart[1] * 4 + 1;
		// Loads the 3x3 chunks around the player first, so the blocks set and the entity added
		// land in loaded chunks.
		for (int cx = (x >> 4) - 1; cx <= (x >> 4) + 1; cx++)
			for (int cz = (z >> 4) - 1; cz <= (z >> 4) + 1; cz++)
				level.getChunk(cx, cz);
		// Stone at y 63 gives ground for the player standing at 64.
		level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = new ServerPlayer(level, name);
		player.setPos(x + 0.5, 64, z + 0.5);
		level.addFreshEntity(player);
		return player;
	}
}
