// Stand-in for Minecraft: net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList, written from the addon's callers.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

/**
 * A named preset of biome climate parameters. Its data-pack form names the preset
 * ({"preset": "minecraft:overworld"}); the preset's biomes are fixed in code and resolved from the
 * biome registry when read. Without the vanilla climate noise, a preset here is just its biomes.
 */
public final class MultiNoiseBiomeSourceParameterList {
    public static final Codec<MultiNoiseBiomeSourceParameterList> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<MultiNoiseBiomeSourceParameterList, T>> decode(DynamicOps<T> ops, T input) {
            if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Biome parameter lists need registry ops");
            Optional<HolderGetter<Biome>> biomes = registryOps.getter(Registries.BIOME);
            if (biomes.isEmpty()) return DataResult.error(() -> "No biome registry");
            return ops.get(input, "preset").flatMap(value -> Identifier.CODEC.parse(ops, value)).flatMap(id -> {
                Preset preset = Preset.BY_NAME.get(id);
                if (preset == null) return DataResult.error(() -> "Unknown preset: " + id);
                List<Holder<Biome>> holders = new ArrayList<>();
                for (ResourceKey<Biome> key : preset.biomes()) {
                    Optional<Holder.Reference<Biome>> holder = biomes.get().get(key);
                    if (holder.isEmpty()) return DataResult.error(() -> "Missing biome " + key.identifier() + " of preset " + id);
                    holders.add(holder.get());
                }
                return DataResult.success(Pair.of(new MultiNoiseBiomeSourceParameterList(preset, holders), input));
            });
        }

        @Override
        public <T> DataResult<T> encode(MultiNoiseBiomeSourceParameterList input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createMap(Map.of(ops.createString("preset"), ops.createString(input.preset.id().toString()))));
        }
    };

    private final Preset preset;
    private final List<Holder<Biome>> biomes;

    public MultiNoiseBiomeSourceParameterList(Preset preset, List<Holder<Biome>> biomes) {
        this.preset = preset;
        this.biomes = List.copyOf(biomes);
    }

    /** The biomes a source made from this list gives. */
    public List<Holder<Biome>> biomes() {
        return biomes;
    }

    /** A preset of the game: its id and the biomes it places. */
    public record Preset(Identifier id, List<ResourceKey<Biome>> biomes) {
        /**
         * This overworld preset places only plains, forest and desert and has no climate points;
         * the game's overworld preset maps climate parameters to dozens of biomes.
         */
        public static final Preset OVERWORLD = new Preset(Identifier.withDefaultNamespace("overworld"),
            List.of(biome("plains"), biome("forest"), biome("desert")));
        /**
         * Only the overworld is known here, so a nether preset fails to decode with "Unknown
         * preset"; the game also defines a nether preset.
         */
        static final Map<Identifier, Preset> BY_NAME = Map.of(OVERWORLD.id(), OVERWORLD);

        private static ResourceKey<Biome> biome(String name) {
            return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        }
    }
}
