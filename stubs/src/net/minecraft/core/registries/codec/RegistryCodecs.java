// Stand-in for Minecraft: net.minecraft.core.registries.codec.RegistryCodecs, written from the addon's callers.
package net.minecraft.core.registries.codec;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    /**
     * A holder set as "#namespace:tag", as one id, or as a list of ids. Reading needs
     * RegistryOps to resolve the entries.
     */
    public static <E> Codec<HolderSet<E>> holderSet(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Can't access registry " + registryKey);
                Optional<HolderGetter<E>> getter = registryOps.getter(registryKey);
                if (getter.isEmpty()) return DataResult.error(() -> "Can't access registry " + registryKey);
                Optional<String> single = ops.getStringValue(input).result();
                if (single.isPresent() && single.get().startsWith("#")) {
                    DataResult<Identifier> id = Identifier.read(single.get().substring(1));
                    return id.flatMap(tag -> getter.get().get(TagKey.create(registryKey, tag))
                            .<DataResult<HolderSet<E>>>map(DataResult::success)
                            .orElseGet(() -> DataResult.error(() -> "Missing tag: '" + tag + "' in '" + registryKey.identifier() + "'")))
                            .map(set -> Pair.of(set, input));
                }
                List<String> ids = new ArrayList<>();
                if (single.isPresent()) ids.add(single.get());
                else {
                    DataResult<List<String>> list = Codec.STRING.listOf().parse(ops, input);
                    if (list.isError()) return DataResult.error(list.messageSupplier());
                    ids.addAll(list.getOrThrow());
                }
                List<Holder<E>> holders = new ArrayList<>();
                for (String text : ids) {
                    DataResult<Identifier> id = Identifier.read(text);
                    if (id.isError()) return DataResult.error(id.messageSupplier());
                    Optional<Holder.Reference<E>> holder = getter.get().get(ResourceKey.create(registryKey, id.getOrThrow()));
                    if (holder.isEmpty()) return DataResult.error(() -> "Missing element " + text + " in " + registryKey.identifier());
                    holders.add(holder.get());
                }
                return DataResult.success(Pair.of(HolderSet.direct(holders), input));
            }

            @Override
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                Optional<TagKey<E>> tag = input.unwrapKey();
                if (tag.isPresent()) return DataResult.success(ops.createString("#" + tag.get().location()));
                List<T> ids = new ArrayList<>();
                for (Holder<E> holder : input) {
                    Optional<ResourceKey<E>> key = holder.unwrapKey();
                    if (key.isEmpty()) return DataResult.error(() -> "Unregistered holder in " + registryKey.identifier() + ": " + holder);
                    ids.add(ops.createString(key.get().identifier().toString()));
                }
                // A one-element set is still written as a list here, where the game's compact list
                // codec writes a bare id.
                return DataResult.success(ops.createList(ids.stream()));
            }
        };
    }
}
