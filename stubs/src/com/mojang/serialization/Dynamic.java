// Stand-in for DataFixerUpper: com.mojang.serialization.Dynamic, written from the addon's callers.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/** A value together with the ops that read it. */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        // This calls convertTo even when outOps equals these ops, unlike DataFixerUpper, which
        // then keeps the value as it is.
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    public DataResult<String> asString() {
        return ops.getStringValue(value);
    }

    public DataResult<Map<Dynamic<T>, Dynamic<T>>> getMapValues() {
        return ops.getMapValues(value).map(entries -> {
            Map<Dynamic<T>, Dynamic<T>> map = new LinkedHashMap<>();
            entries.forEach(entry -> map.put(new Dynamic<>(ops, entry.getFirst()), new Dynamic<>(ops, entry.getSecond())));
            return map;
        });
    }

    public DataResult<Stream<Dynamic<T>>> asStreamOpt() {
        return ops.getStream(value).map(stream -> stream.map(element -> new Dynamic<>(ops, element)));
    }

    public Dynamic<T> set(String key, Dynamic<?> child) {
        return new Dynamic<>(ops, ops.set(value, key, cast(child, ops)));
    }

    public Dynamic<T> createString(String string) {
        return new Dynamic<>(ops, ops.createString(string));
    }

    public Dynamic<T> createList(Stream<? extends Dynamic<?>> input) {
        return new Dynamic<>(ops, ops.createList(input.map(element -> cast(element, ops))));
    }

    @SuppressWarnings("unchecked")
    private static <U, V> V cast(Dynamic<U> dynamic, DynamicOps<V> target) {
        return Objects.equals(dynamic.ops, target) ? (V) dynamic.value : dynamic.ops.convertTo(target, dynamic.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dynamic<?> dynamic && Objects.equals(ops, dynamic.ops) && Objects.equals(value, dynamic.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        // Prints only the value, while DataFixerUpper also prints the ops.
        return String.valueOf(value);
    }
}
