/*
 * Rebuilds noise generator settings so that the overworld offset and factor density functions
 * become SellacityHeight nodes while Sellacity is active, and so that existing SellacityHeight
 * nodes are unwrapped again when it is not. A breadth-first Scan first walks every function
 * reachable from the router, aquifer config and debug entries. It records the value of each known
 * offset or factor holder by id and notes whether any SellacityHeight is present. Rewrite then
 * rebuilds the same roots with an identity-keyed cache. apply copies every other setting into a
 * new direct holder.
 */
package com.cytavo.world.gen.sellacity;

import com.cytavo.world.biome.SellacityBiomeSource;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunction;
import net.minecraft.world.level.levelgen.densityfunction.DensityFunctions;

public final class SellacityTerrainSettings {
	/**
	 * other is the id of the paired half, offset says whether this id is the offset half, and
	 * amplified flags the amplified preset pair.
	 */
	private record Profile(String other, boolean offset, boolean amplified) {
	}
	/**
	 * Returns null for any id outside these six, which is how both Scan and Rewrite decide whether
	 * a holder is one of the paired functions.
	 */
	private static Profile profile(String id) {
		return switch (id) {
			case "minecraft:overworld/offset" -> new Profile("minecraft:overworld/factor", true, false);
			case "minecraft:overworld/factor" -> new Profile("minecraft:overworld/offset", false, false);
			case "minecraft:overworld_amplified/offset" -> new Profile("minecraft:overworld_amplified/factor", true, true);
			case "minecraft:overworld_amplified/factor" -> new Profile("minecraft:overworld_amplified/offset", false, true);
			case "minecraft:overworld_large_biomes/offset" -> new Profile("minecraft:overworld_large_biomes/factor", true, false);
			case "minecraft:overworld_large_biomes/factor" -> new Profile("minecraft:overworld_large_biomes/offset", false, false);
			default -> null;
		};
	}
	private SellacityTerrainSettings() {
	}
	public static Holder<NoiseGeneratorSettings> apply(BiomeSource source, Holder<NoiseGeneratorSettings> original) {
		// Both conditions are needed: the Sellacity biome source and the config flag set to true.
		boolean active = source instanceof SellacityBiomeSource && SellacityWorldConfig.enabled();
		if (!original.isBound())
			return original;
		NoiseGeneratorSettings settings = original.value();
		Scan scan = new Scan();
		NoiseRouter router = settings.noiseRouter();
		scan.add(router.temperature());
		scan.add(router.vegetation());
		scan.add(router.continents());
		scan.add(router.erosion());
		scan.add(router.depth());
		scan.add(router.ridges());
		scan.add(router.chunkSurfaceLevel());
		scan.add(router.finalDensity());
		settings.aquifers().ifPresent(config -> {
			scan.add(config.barrierNoise());
			scan.add(config.fluidLevelFloodednessNoise());
			scan.add(config.fluidLevelSpreadNoise());
			scan.add(config.lavaNoise());
			scan.add(config.exclusion());
			scan.add(config.surfaceLevel());
		});
		for (NoiseGeneratorSettings.DebugFunctionEntry entry : settings.debugFunctions().functions())
			scan.add(entry.function());
		scan.finish();
		// When inactive and no SellacityHeight was found, there is nothing to add or strip, so the
		// original holder is kept.
		if (!active && !scan.hasOwned)
			return original;
		// Rewrite reads counterparts from the map gathered by this scan, so both halves come from
		// the same settings graph.
		Rewrite rewrite = new Rewrite(active, scan.functions);
		NoiseRouter changed = new NoiseRouter(
				rewrite.get(router.temperature()),
				rewrite.get(router.vegetation()),
				rewrite.get(router.continents()),
				rewrite.get(router.erosion()),
				rewrite.get(router.depth()),
				rewrite.get(router.ridges()),
				rewrite.get(router.chunkSurfaceLevel()),
				rewrite.get(router.finalDensity()));
		Optional<Aquifer.Config> aquifers = settings.aquifers().map(config -> new Aquifer.Config(
				rewrite.get(config.barrierNoise()),
				rewrite.get(config.fluidLevelFloodednessNoise()),
				rewrite.get(config.fluidLevelSpreadNoise()),
				rewrite.get(config.lavaNoise()),
				rewrite.get(config.exclusion()),
				rewrite.get(config.surfaceLevel())));
		NoiseGeneratorSettings.DebugFunctions debug = new NoiseGeneratorSettings.DebugFunctions(
				settings.debugFunctions().functions().stream()
						.map(entry -> new NoiseGeneratorSettings.DebugFunctionEntry(
								entry.label(), rewrite.get(entry.function())))
						.toList());
		// Only the router, aquifers and debug functions differ; the material rule and all other
		// fields are passed through from the original.
		return Holder.direct(new NoiseGeneratorSettings(
				settings.noiseSettings(), settings.defaultBlock(), settings.defaultFluid(),
				changed, settings.materialRule(), settings.spawnTarget(), settings.seaLevel(),
				settings.disableMobGeneration(), aquifers, settings.useLegacyRandomSource(), debug));
	}
	private static final class Scan {
		final ArrayDeque<DensityFunction> pending = new ArrayDeque<>();
		/**
		 * Identity-based, so each instance is expanded once; this also stops the walk from looping
		 * on cycles.
		 */
		final Set<DensityFunction> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		final Map<String, DensityFunction> functions = new HashMap<>();
		boolean hasOwned;
		void add(DensityFunction function) {
			pending.addLast(function);
		}
		void finish() {
			while (!pending.isEmpty()) {
				DensityFunction function = pending.removeFirst();
				if (!visited.add(function))
					continue;
				if (function instanceof SellacityHeight)
					hasOwned = true;
				// A holder's value is recorded only when its id has a profile, and is always
				// queued for walking.
				if (function instanceof DensityFunctions.HolderHolder holder) {
					holder.function().unwrapKey().ifPresent(key -> {
						if (profile(key.identifier().toString()) != null)
							functions.put(key.identifier().toString(), holder.function().value());
					});
					add(holder.function().value());
				} else
					function.rewriteChildren(child -> {
						add(child);
						return child;
					});
			}
		}
	}
	private static final class Rewrite {
		final boolean active;
		final Map<String, DensityFunction> functions;
		/**
		 * Memoises results by identity, so a subgraph shared by several parents is rebuilt once
		 * and stays shared.
		 */
		final Map<DensityFunction, DensityFunction> rewritten = new IdentityHashMap<>();
		/**
		 * Holds the nodes currently being rebuilt; meeting one again means the graph loops back on
		 * itself.
		 */
		final Set<DensityFunction> visiting = Collections.newSetFromMap(new IdentityHashMap<>());
		Rewrite(boolean active, Map<String, DensityFunction> functions) {
			this.active = active;
			this.functions = functions;
		}
		DensityFunction get(DensityFunction function) {
			DensityFunction cached = rewritten.get(function);
			if (cached != null)
				return cached;
			if (!visiting.add(function))
				throw new IllegalStateException("Cyclic Sellacity generator density graph");
			DensityFunction result;
			if (function instanceof SellacityHeight owned)
				result = active ? owned : get(owned.offsetPart() ? owned.offset() : owned.factor());
			else if (function instanceof DensityFunctions.HolderHolder holder) {
				Optional<ResourceKey<DensityFunction>> key =
						holder.function().unwrapKey();
				Profile spec = active && key.isPresent()
						? profile(key.get().identifier().toString()) : null;
				if (spec != null) {
					DensityFunction other = functions.get(spec.other());
					// Fails if the scan never reached the paired half, for example when the offset
					// holder was found but its factor was not.
					if (other == null)
						throw new IllegalStateException("Missing Sellacity native profile counterpart " + spec.other());
					DensityFunction value = holder.function().value();
					// The constructor takes the offset first and the factor second, so for a
					// factor key the two values are swapped, and the third argument records which
					// half this node replaces.
					result = spec.offset()
							? new SellacityHeight(value, other, true, spec.amplified())
							: new SellacityHeight(other, value, false, spec.amplified());
				} else {
					DensityFunction value = holder.function().value();
					DensityFunction child = get(value);
					// An unchanged value keeps the original holder and its registry key; otherwise
					// the holder is replaced by the rewritten value itself.
					result = child == value ? function : child;
				}
			} else
				result = function.rewriteChildren(this::get);
			// The node is removed here rather than kept, so reaching it again through a different
			// parent hits the cache instead of being reported as a cycle.
			visiting.remove(function);
			rewritten.put(function, result);
			return result;
		}
	}
}
