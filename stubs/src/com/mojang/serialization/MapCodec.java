// Stand-in for DataFixerUpper: com.mojang.serialization.MapCodec, written from the addon's callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Reads and writes a value as fields of a map. Plain form: fields are read from a map of
 * string keys and written into one.
 */
public abstract class MapCodec<A> {
    /**
     * Decoding here reads a plain map of string keys and encoding writes into one, where
     * DataFixerUpper's MapCodec reads a MapLike and writes through a RecordBuilder.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds the value's fields to {@code into} and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into);

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return DataResult.success(into);
            }
        };
    }

    public static <A> Codec<A> unitCodec(A value) {
        return unit(value).codec();
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> into) {
                return self.encode(from.apply(input), ops, into);
            }
        };
    }

    /** This codec as a codec of a whole map value. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    // The first key that is not a string makes decoding fail here, whereas
                    // DataFixerUpper's MapLike reads fields by string lookup and does not fail on
                    // other keys.
                    for (Pair<T, T> entry : entries.toList()) {
                        DataResult<String> key = ops.getStringValue(entry.getFirst());
                        if (key.isError()) return DataResult.error(key.messageSupplier());
                        fields.put(key.getOrThrow(), entry.getSecond());
                    }
                    return self.decode(ops, fields).map(value -> Pair.of(value, input));
                });
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, new LinkedHashMap<>()).flatMap(fields -> {
                    if (Objects.equals(prefix, ops.empty()))
                        return DataResult.success(ops.createMap(fields.entrySet().stream()
                                .map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
                    T result = prefix;
                    for (Map.Entry<String, T> field : fields.entrySet()) {
                        DataResult<T> merged = ops.mergeToMap(result, ops.createString(field.getKey()), field.getValue());
                        if (merged.isError()) return merged;
                        result = merged.getOrThrow();
                    }
                    return DataResult.success(result);
                });
            }

            @Override
            public String toString() {
                return "MapCodec[" + self + "]";
            }
        };
    }
}
