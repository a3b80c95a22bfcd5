// Stand-in for Minecraft: net.minecraft.world.level.biome.MultiNoiseBiomeSource, written from the addon's callers.
package net.minecraft.world.level.biome;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

/**
 * The noise-driven biome source. Without the vanilla climate noise here, it spreads its biomes over
 * regions of 64 by 64 blocks, chosen by a hash of the region and the sampler's seed.
 */
public class MultiNoiseBiomeSource extends BiomeSource {
    /**
     * The data form names a parameter list preset ({"preset": "minecraft:overworld"}), looked up in
     * the parameter list registry of the registry ops.
     */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<MultiNoiseBiomeSource> decode(DynamicOps<T> ops, Map<String, T> input) {
            if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "A multi-noise biome source needs registry ops");
            T preset = input.get("preset");
            // Only the preset form decodes here; Minecraft also accepts an inline "biomes" list of
            // parameter points.
            if (preset == null) return DataResult.error(() -> "Missing preset in " + input);
            return Identifier.CODEC.parse(ops, preset).flatMap(id -> {
                ResourceKey<MultiNoiseBiomeSourceParameterList> key = ResourceKey.create(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, id);
                return registryOps.getter(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST)
                    .flatMap(getter -> getter.get(key))
                    .map(list -> DataResult.success(new MultiNoiseBiomeSource(list.value().biomes(), key)))
                    .orElseGet(() -> DataResult.error(() -> "Unknown biome parameter list " + id));
            });
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(MultiNoiseBiomeSource input, DynamicOps<T> ops, Map<String, T> into) {
            // Minecraft writes a source without a preset as its inline biomes list.
            if (input.preset == null) return DataResult.error(() -> "A multi-noise biome source without a preset can't be written");
            into.put("preset", ops.createString(input.preset.identifier().toString()));
            return DataResult.success(into);
        }
    };

    private final List<Holder<Biome>> biomes;
    private final @Nullable ResourceKey<MultiNoiseBiomeSourceParameterList> preset;

    public MultiNoiseBiomeSource(List<Holder<Biome>> biomes, @Nullable ResourceKey<MultiNoiseBiomeSourceParameterList> preset) {
        if (biomes.isEmpty())
            throw new IllegalArgumentException("A biome source needs at least one biome");
        this.biomes = List.copyOf(biomes);
        this.preset = preset;
    }

    /** Whether this source was made from the given preset. */
    public boolean stable(ResourceKey<MultiNoiseBiomeSourceParameterList> preset) {
        return preset.equals(this.preset);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream();
    }

    @Override
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        long seed = sampler.seed();
        return (x, y, z) -> {
            // Minecraft picks the biome whose parameter point is nearest the sampled climate; this
            // hash ignores y and uses only the seed and the quart x and z shifted by 4.
            long h = seed ^ ((long) (x >> 4) * 0x9E3779B97F4A7C15L) ^ ((long) (z >> 4) * 0xC2B2AE3D27D4EB4FL);
            h ^= h >>> 31;
            h *= 0xBF58476D1CE4E5B9L;
            h ^= h >>> 29;
            return biomes.get((int) Math.floorMod(h, (long) biomes.size()));
        };
    }
}
