// Stand-in for Minecraft: net.minecraft.core.Registry, written from the addon's callers.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Entries of one kind by id, with numeric ids in registration order (MappedRegistry holds them). */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of a registered value, or null (or the default id of a defaulted registry). */
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The numeric id of a registered value, or -1. */
    int getId(T value);

    T byId(int id);

    /** The value of an id, or null (or the default value of a defaulted registry). */
    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    Optional<T> getOptional(Identifier id);

    default T getValueOrThrow(ResourceKey<T> key) {
        T value = getValue(key);
        if (value == null || !containsKey(key.identifier())) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    boolean containsKey(Identifier id);

    /** The ids of every registered entry. */
    default Set<Identifier> keySet() {
        return listElements().map(holder -> holder.key().identifier()).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    int size();

    /** The registry's holder of a registered value, else a direct holder. */
    Holder<T> wrapAsHolder(T value);

    /** Reads and writes values by id. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> getOptional(id).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                value -> {
                    Identifier id = getKey(value);
                    // Throws on an unregistered value, and a defaulted registry writes its default
                    // id instead; Minecraft's byNameCodec returns an error DataResult for an
                    // unregistered value.
                    if (id == null) throw new IllegalStateException("Unknown registry element in " + key() + ": " + value);
                    return id;
                });
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }
}
