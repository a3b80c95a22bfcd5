// Stand-in for Minecraft: net.minecraft.network.codec.ByteBufCodecs, written from the addon's callers.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import net.minecraft.core.IdMapper;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

import java.io.IOException;

/** Stream codecs of the game's basic values, in the game's wire forms. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    /**
     * No size quota is passed when reading. The game's tag and compound tag codecs cap each read
     * at 2097152 bytes of NBT.
     */
    private static final StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(ByteBufCodecs::writeTag, ByteBufCodecs::readTag);
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(tag -> {
        if (tag instanceof CompoundTag compound) return compound;
        throw new DecoderException("Not a compound tag: " + tag);
    }, tag -> tag);

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> Utf8String.write(buffer, value, maxLength), buffer -> Utf8String.read(buffer, maxLength));
    }

    private static void writeTag(ByteBuf buffer, Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buffer));
        } catch (IOException e) {
            throw new EncoderException("Failed to write NBT: " + e.getMessage(), e);
        }
    }

    private static Tag readTag(ByteBuf buffer) {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(buffer));
        } catch (IOException e) {
            throw new DecoderException("Failed to read NBT: " + e.getMessage(), e);
        }
    }

    /** A value as NBT through its codec, with the buffer's registries. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of(
                (buffer, value) -> {
                    DynamicOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess());
                    writeTag(buffer, codec.encodeStart(ops, value).getOrThrow(message -> new EncoderException("Failed to encode: " + message + " " + value)));
                },
                buffer -> {
                    DynamicOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, buffer.registryAccess());
                    return codec.parse(ops, readTag(buffer)).getOrThrow(message -> new DecoderException("Failed to decode: " + message));
                });
    }

    /** A value as its VarInt id in {@code mapper}. */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IdMapper<T> mapper) {
        return StreamCodec.of(
                (buffer, value) -> {
                    int id = mapper.getId(value);
                    if (id == -1) throw new EncoderException("Can't find id for '" + value + "' in map " + mapper);
                    VarInt.write(buffer, id);
                },
                buffer -> {
                    int id = VarInt.read(buffer);
                    T value = mapper.byId(id);
                    if (value == null) throw new DecoderException("Can't find element with id " + id);
                    return value;
                });
    }

    /** A registry entry as its VarInt id in the buffer's registries. */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        return StreamCodec.of(
                (buffer, value) -> {
                    int id = buffer.registryAccess().lookupOrThrow(registryKey).getId(value);
                    if (id == -1) throw new EncoderException("Can't find id for '" + value + "' in " + registryKey);
                    VarInt.write(buffer, id);
                },
                buffer -> {
                    int id = VarInt.read(buffer);
                    T value = buffer.registryAccess().lookupOrThrow(registryKey).byId(id);
                    if (value == null) throw new DecoderException("Can't find element with id " + id + " in " + registryKey);
                    return value;
                });
    }
}
