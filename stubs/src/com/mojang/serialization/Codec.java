// Stand-in for DataFixerUpper: com.mojang.serialization.Codec, written from the addon's callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** Turns values into a serialized form (through DynamicOps) and back. */
public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };
    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }
    };
    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }
    };
    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }
    };
    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Double value) {
            return ops.createDouble(value);
        }
    };
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };
    PrimitiveCodec<ByteBuffer> BYTE_BUFFER = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<ByteBuffer> read(DynamicOps<T> ops, T input) {
            return ops.getByteBuffer(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, ByteBuffer value) {
            return ops.createByteList(value);
        }
    };
    /** Keeps the input as it is, with its ops. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            // This ignores prefix and returns only the converted value, unlike DataFixerUpper,
            // which returns prefix for an empty input and merges a map-shaped converted value into
            // a non-empty prefix.
            return DataResult.success(input.convert(ops).getValue());
        }
    };

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(value -> DataResult.success(to.apply(value)), value -> DataResult.success(from.apply(value)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, value -> DataResult.success(from.apply(value)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /** Maps decoded values through {@code to} and values to encode through {@code from}; either may fail. */
    private <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst()).map(value -> Pair.<S, T>of(value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(value -> self.encode(value, ops, prefix));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> list = new ArrayList<>();
                    for (T element : stream.toList()) {
                        DataResult<A> value = self.parse(ops, element);
                        // The first element that fails turns the whole decode into an error with
                        // no list, unlike DataFixerUpper, which keeps decoding and returns the
                        // elements that did decode as a partial result.
                        if (value.isError()) return DataResult.error(value.messageSupplier());
                        list.add(value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(list), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> value = self.encodeStart(ops, element);
                    if (value.isError()) return value;
                    out.add(value.getOrThrow());
                }
                T result = prefix;
                if (Objects.equals(prefix, ops.empty())) return DataResult.success(ops.createList(out.stream()));
                for (T element : out) {
                    DataResult<T> merged = ops.mergeToList(result, element);
                    if (merged.isError()) return merged;
                    result = merged.getOrThrow();
                }
                return DataResult.success(result);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return self.encodeStart(ops, input).map(value -> {
                    into.put(name, value);
                    return into;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                if (input.get(name) == null) return DataResult.success(Optional.empty());
                return field.decode(ops, input).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> into) {
                if (input.isEmpty()) return DataResult.success(into);
                return field.encode(input.get(), ops, into);
            }
        };
    }

    /** A missing field reads as the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    /**
     * A codec of values whose kind this codec reads and writes under the "type" key; the kind's
     * map codec reads and writes the other fields.
     */
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T typeValue = input.get("type");
                if (typeValue == null)
                    return DataResult.error(() -> "Missing type in " + input);
                return self.parse(ops, typeValue).flatMap(kind -> {
                    Map<String, T> rest = new LinkedHashMap<>(input);
                    rest.remove("type");
                    return codec.apply(kind).decode(ops, rest).map(value -> (E) value);
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> into) {
                A kind = type.apply(input);
                return self.encodeStart(ops, kind).flatMap(typeValue -> {
                    into.put("type", typeValue);
                    return ((MapCodec<E>) codec.apply(kind)).encode(input, ops, into);
                });
            }
        }.codec();
    }

    /** As {@link #dispatch}. */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch(type, codec);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    for (Pair<T, T> entry : entries.toList()) {
                        DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
                        // A bad key or value fails the whole map here, while DataFixerUpper skips
                        // the failing entry, keeps decoding and returns the rest as a partial
                        // result.
                        if (key.isError()) return DataResult.error(key.messageSupplier());
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        if (value.isError()) return DataResult.error(value.messageSupplier());
                        map.put(key.getOrThrow(), value.getOrThrow());
                    }
                    // Map.copyOf gives a map with no fixed iteration order, so the input order the
                    // LinkedHashMap kept is lost, unlike DataFixerUpper, whose decoded map keeps
                    // that order.
                    return DataResult.success(Pair.of(Map.copyOf(map), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                T result = prefix;
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    if (key.isError()) return key;
                    DataResult<T> value = elementCodec.encodeStart(ops, entry.getValue());
                    if (value.isError()) return value;
                    DataResult<T> merged = ops.mergeToMap(result, key.getOrThrow(), value.getOrThrow());
                    if (merged.isError()) return merged;
                    result = merged.getOrThrow();
                }
                return DataResult.success(Objects.equals(result, ops.empty()) ? ops.createMap(java.util.stream.Stream.empty()) : result);
            }
        };
    }

    static Codec<Integer> intRange(int minInclusive, int maxInclusive) {
        return range(INT, minInclusive, maxInclusive);
    }

    static Codec<Double> doubleRange(double minInclusive, double maxInclusive) {
        return range(DOUBLE, minInclusive, maxInclusive);
    }

    private static <N extends Number> Codec<N> range(Codec<N> codec, N minInclusive, N maxInclusive) {
        return codec.validate(value -> value.doubleValue() >= minInclusive.doubleValue() && value.doubleValue() <= maxInclusive.doubleValue() ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + minInclusive + ":" + maxInclusive + "]"));
    }

    static Codec<String> string(int minSize, int maxSize) {
        return STRING.validate(value -> value.length() >= minSize && value.length() <= maxSize ? DataResult.success(value)
                : DataResult.error(() -> "String \"" + value + "\" length outside of range [" + minSize + ":" + maxSize + "]"));
    }
}
