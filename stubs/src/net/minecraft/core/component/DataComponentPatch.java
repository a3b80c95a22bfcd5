// Stand-in for Minecraft: net.minecraft.core.component.DataComponentPatch, written from the addon's callers.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.handler.codec.DecoderException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Changes to an item's default components: values set (present) and types removed (empty).
 * Saved as a map of type id to value, with "!id" for a removal; sent as type ids.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder builder = builder();
                for (Pair<T, T> entry : entries.toList()) {
                    DataResult<String> key = ops.getStringValue(entry.getFirst());
                    if (key.isError()) return DataResult.error(key.messageSupplier());
                    String name = key.getOrThrow();
                    boolean removed = name.startsWith("!");
                    DataResult<DataComponentType<?>> type = type(removed ? name.substring(1) : name);
                    if (type.isError()) return DataResult.error(type.messageSupplier());
                    if (removed) {
                        builder.remove(type.getOrThrow());
                        continue;
                    }
                    DataResult<Pair<DataComponentType<?>, Object>> value = read(type.getOrThrow(), ops, entry.getSecond());
                    if (value.isError()) return DataResult.error(value.messageSupplier());
                    builder.map.put(type.getOrThrow(), Optional.of(value.getOrThrow().getSecond()));
                }
                return DataResult.success(Pair.of(builder.build(), input));
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            T result = ops.empty();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : input.map.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                if (id == null) return DataResult.error(() -> "Unregistered component: " + entry.getKey());
                if (entry.getKey().isTransient()) continue;
                DataResult<T> value = entry.getValue().isPresent()
                        ? write(entry.getKey(), entry.getValue().get(), ops)
                        : DataResult.success(ops.createMap(java.util.stream.Stream.empty()));
                if (value.isError()) return value;
                String key = entry.getValue().isPresent() ? id.toString() : "!" + id;
                DataResult<T> merged = ops.mergeToMap(result, ops.createString(key), value.getOrThrow());
                if (merged.isError()) return merged;
                result = merged.getOrThrow();
            }
            return DataResult.success(result.equals(ops.empty()) ? ops.createMap(java.util.stream.Stream.empty()) : result);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DataComponentPatch decode(RegistryFriendlyByteBuf buffer) {
            int added = VarInt.read(buffer);
            int removed = VarInt.read(buffer);
            Builder builder = builder();
            for (int i = 0; i < added; i++) {
                DataComponentType<?> type = byId(VarInt.read(buffer));
                builder.map.put(type, Optional.of(type.streamCodec().decode(buffer)));
            }
            for (int i = 0; i < removed; i++) builder.remove(byId(VarInt.read(buffer)));
            return builder.build();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, DataComponentPatch patch) {
            int added = 0;
            for (Optional<?> value : patch.map.values()) if (value.isPresent()) added++;
            VarInt.write(buffer, added);
            VarInt.write(buffer, patch.map.size() - added);
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.map.entrySet())
                if (entry.getValue().isPresent()) {
                    VarInt.write(buffer, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(entry.getKey()));
                    send(entry.getKey(), entry.getValue().get(), buffer);
                }
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.map.entrySet())
                if (entry.getValue().isEmpty()) VarInt.write(buffer, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(entry.getKey()));
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    private static DataResult<DataComponentType<?>> type(String name) {
        DataResult<Identifier> id = Identifier.read(name);
        if (id.isError()) return DataResult.error(id.messageSupplier());
        Optional<DataComponentType<?>> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(id.getOrThrow());
        return type.<DataResult<DataComponentType<?>>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "No component with type: '" + name + "'"));
    }

    private static DataComponentType<?> byId(int id) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(id);
        if (type == null) throw new DecoderException("Unknown component type id " + id);
        return type;
    }

    private static <V, T> DataResult<Pair<DataComponentType<?>, Object>> read(DataComponentType<V> type, DynamicOps<T> ops, T input) {
        return type.codecOrThrow().parse(ops, input).map(value -> Pair.of(type, value));
    }

    @SuppressWarnings("unchecked")
    private static <V, T> DataResult<T> write(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (V) value);
    }

    @SuppressWarnings("unchecked")
    private static <V> void send(DataComponentType<V> type, Object value, RegistryFriendlyByteBuf buffer) {
        type.streamCodec().encode(buffer, (V) value);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The value this patch gives a type over {@code prototype}: its own, none if removed, else the prototype's. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentGetter prototype, DataComponentType<? extends T> type) {
        Optional<?> change = map.get(type);
        return change != null ? (T) change.orElse(null) : prototype.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(map.entrySet());
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /** This patch without the changes of the types that match. */
    public DataComponentPatch forget(Predicate<DataComponentType<?>> predicate) {
        Map<DataComponentType<?>, Optional<?>> kept = new LinkedHashMap<>(map);
        kept.keySet().removeIf(predicate);
        return kept.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(kept));
    }

    public SplitResult split() {
        DataComponentMap.Builder added = DataComponentMap.builder();
        Set<DataComponentType<?>> removed = new HashSet<>();
        map.forEach((type, value) -> {
            if (value.isPresent()) added.set(TypedDataComponent.createUnchecked(type, value.get()));
            else removed.add(type);
        });
        return new SplitResult(added.build(), Collections.unmodifiableSet(removed));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && map.equals(patch.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder set(TypedDataComponent<T> component) {
            return set(component.type(), component.value());
        }

        public Builder set(DataComponentMap components) {
            for (TypedDataComponent<?> component : components) set(component);
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(map)));
        }
    }

    /** The values a patch sets and the types it removes. */
    public record SplitResult(DataComponentMap added, Set<DataComponentType<?>> removed) {
    }
}
