// Stand-in for Minecraft: net.minecraft.nbt.NbtOps, written from the addon's callers.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Codecs' view of NBT. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    /** The number a numeric tag holds, or null. */
    static Number numberOf(Tag tag) {
        return switch (tag) {
            case ByteTag t -> t.value();
            case IntTag t -> t.value();
            case LongTag t -> t.value();
            case FloatTag t -> t.value();
            case DoubleTag t -> t.value();
            case null, default -> null;
        };
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return switch (value) {
            case Byte b -> ByteTag.valueOf(b);
            // Shorts become IntTag in this stub, where the game creates a ShortTag.
            case Short s -> IntTag.valueOf(s);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        return new ListTag(input.collect(java.util.stream.Collectors.toCollection(ArrayList::new)));
    }

    @Override
    public Tag createByteList(ByteBuffer input) {
        ByteBuffer buffer = input.duplicate();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return new ByteArrayTag(bytes);
    }

    @Override
    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    @Override
    public Tag createLongList(LongStream input) {
        return new LongArrayTag(input.toArray());
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(entry -> tag.put(((StringTag) entry.getFirst()).value(), entry.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        Number number = numberOf(input);
        return number != null ? DataResult.success(number) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag tag ? DataResult.success(tag.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag list -> DataResult.success(list.stream());
            case ByteArrayTag array -> {
                List<Tag> list = new ArrayList<>();
                for (byte value : array.getAsByteArray()) list.add(ByteTag.valueOf(value));
                yield DataResult.success(list.stream());
            }
            case IntArrayTag array -> DataResult.success(Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::valueOf));
            case LongArrayTag array -> DataResult.success(Arrays.stream(array.getAsLongArray()).mapToObj(LongTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<ByteBuffer> getByteBuffer(Tag input) {
        if (input instanceof ByteArrayTag array) return DataResult.success(ByteBuffer.wrap(array.getAsByteArray().clone()));
        return DynamicOps.super.getByteBuffer(input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound)
            return DataResult.success(compound.entrySet().stream().map(e -> Pair.of((Tag) StringTag.valueOf(e.getKey()), e.getValue())));
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> mergeToList(Tag list, Tag value) {
        DataResult<Stream<Tag>> elements = list == EndTag.INSTANCE ? DataResult.success(Stream.empty()) : getStream(list);
        return elements.map(stream -> {
            ListTag tag = (ListTag) createList(stream);
            tag.add(value);
            return tag;
        });
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(key instanceof StringTag name)) return DataResult.error(() -> "Key is not a string: " + key);
        if (map != EndTag.INSTANCE && !(map instanceof CompoundTag)) return DataResult.error(() -> "Not a map: " + map);
        CompoundTag tag = map instanceof CompoundTag compound ? compound.copy() : new CompoundTag();
        tag.put(name.value(), value);
        return DataResult.success(tag);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        return switch (input) {
            case EndTag t -> outOps.empty();
            case ByteTag t -> outOps.createByte(t.value());
            case IntTag t -> outOps.createInt(t.value());
            case LongTag t -> outOps.createLong(t.value());
            case FloatTag t -> outOps.createFloat(t.value());
            case DoubleTag t -> outOps.createDouble(t.value());
            case StringTag t -> outOps.createString(t.value());
            case ByteArrayTag t -> outOps.createByteList(ByteBuffer.wrap(t.getAsByteArray()));
            case IntArrayTag t -> outOps.createIntList(Arrays.stream(t.getAsIntArray()));
            case LongArrayTag t -> outOps.createLongList(Arrays.stream(t.getAsLongArray()));
            case ListTag t -> convertList(outOps, t);
            case CompoundTag t -> convertMap(outOps, t);
            default -> throw new IllegalStateException("Unknown tag " + input);
        };
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
