// Stand-in for Minecraft: net.minecraft.world.level.biome.BiomeSource, written from the addon's callers.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.RandomState;

/** Decides the biome at each quart position of a world. */
public abstract class BiomeSource {
    /** Each source is stored with its type id; the type's codec does the rest. */
    public static final Codec<BiomeSource> CODEC = BuiltInRegistries.BIOME_SOURCE.byNameCodec()
        .dispatchStable(BiomeSource::codec, codec -> codec);

    private Set<Holder<Biome>> possibleBiomes;

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    /** Every biome this source may give, collected once. */
    public Set<Holder<Biome>> possibleBiomes() {
        Set<Holder<Biome>> known = possibleBiomes;
        if (known == null)
            possibleBiomes = known = collectPossibleBiomes().collect(Collectors.toUnmodifiableSet());
        return known;
    }

    /** The biomes of the world that the sampler samples. */
    public abstract BiomeResolver createResolver(Climate.Sampler sampler);

    /** A resolver for one chunk's area; by default the plain resolver. */
    public BiomeResolver createResolverForChunk(Climate.Sampler sampler, int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ) {
        return createResolver(sampler);
    }

    /** A resolver for the random state's climate that remembers each answer. */
    public BiomeResolver createCachingResolver(RandomState randomState) {
        // Minecraft's BiomeSource is itself a BiomeResolver that takes the sampler on each call;
        // binding a sampler into a separate caching resolver is this stub's own.
        BiomeResolver resolver = createResolver(randomState.createClimateSampler());
        Map<Long, Holder<Biome>> cache = new ConcurrentHashMap<>();
        return (x, y, z) -> cache.computeIfAbsent(((long) x & 0x3FFFFF) << 42 | ((long) y & 0xFFFFF) << 22 | ((long) z & 0x3FFFFF),
            _ -> resolver.getNoiseBiome(x, y, z));
    }
}
