// Stand-in for DataFixerUpper: com.mojang.serialization.PrimitiveCodec, written from the addon's callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** A codec of one primitive value (number, string, byte list…). */
public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(value -> Pair.of(value, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        // Ignores prefix; DataFixerUpper fails unless prefix is empty.
        return DataResult.success(write(ops, input));
    }
}
