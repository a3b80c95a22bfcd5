// Stand-in for DataFixerUpper: com.mojang.serialization.DynamicOps, written from the addon's callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** How values of one serialized form (NBT, JSON…) are made and read. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Stream<Pair<T, T>> map);

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default DataResult<ByteBuffer> getByteBuffer(T input) {
        return getStream(input).flatMap(stream -> {
            List<T> list = stream.toList();
            ByteBuffer buffer = ByteBuffer.allocate(list.size());
            for (T element : list) {
                DataResult<Number> number = getNumberValue(element);
                if (number.isError()) return DataResult.error(() -> "Some elements are not bytes: " + input);
                buffer.put(number.getOrThrow().byteValue());
            }
            buffer.flip();
            return DataResult.success(buffer);
        });
    }

    /**
     * Copies only the bytes from the buffer's position to its limit, read through a duplicate so
     * the caller's position stays put; DataFixerUpper's version reads every index from 0 up to the
     * capacity instead.
     */
    default T createByteList(ByteBuffer input) {
        ByteBuffer buffer = input.duplicate();
        List<T> list = new ArrayList<>();
        while (buffer.hasRemaining()) list.add(createByte(buffer.get()));
        return createList(list.stream());
    }

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default T createLongList(LongStream input) {
        return createList(input.mapToObj(this::createLong));
    }

    /** Adds one element to a list (or to the empty value, which makes a list). */
    DataResult<T> mergeToList(T list, T value);

    /** Adds one entry to a map (or to the empty value, which makes a map). */
    DataResult<T> mergeToMap(T map, T key, T value);

    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(entries -> entries
                .filter(entry -> getStringValue(entry.getFirst()).result().filter(key::equals).isPresent())
                .findFirst()
                .map(entry -> DataResult.success(entry.getSecond()))
                .orElseGet(() -> DataResult.error(() -> "No element " + key + " in the map " + input)));
    }

    default T set(T input, String key, T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    <U> U convertTo(DynamicOps<U> outOps, T input);

    default <U> U convertList(DynamicOps<U> outOps, T input) {
        return outOps.createList(getStream(input).result().orElse(Stream.empty()).map(e -> convertTo(outOps, e)));
    }

    default <U> U convertMap(DynamicOps<U> outOps, T input) {
        return outOps.createMap(getMapValues(input).result().orElse(Stream.empty())
                .map(e -> Pair.of(convertTo(outOps, e.getFirst()), convertTo(outOps, e.getSecond()))));
    }
}
