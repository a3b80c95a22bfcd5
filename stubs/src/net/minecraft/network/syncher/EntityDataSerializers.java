// Stand-in for Minecraft: net.minecraft.network.syncher.EntityDataSerializers, written from the addon's callers.
package net.minecraft.network.syncher;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import java.util.Optional;

/**
 * Fixed serializers for synched entity values, each wrapping one stream codec. Unlike the game's
 * class, none of them is registered here under a numeric serializer id.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(StreamCodec.of((ByteBuf buffer, Byte value) -> buffer.writeByte(value), ByteBuf::readByte));
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat));
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.forValueType(ItemStack.OPTIONAL_STREAM_CODEC);
    public static final EntityDataSerializer<Direction> DIRECTION = EntityDataSerializer.forValueType(Direction.STREAM_CODEC);
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = EntityDataSerializer.forValueType(StreamCodec.of(
            (ByteBuf buffer, Optional<BlockPos> value) -> {
                buffer.writeBoolean(value.isPresent());
                value.ifPresent(pos -> buffer.writeLong(pos.asLong()));
            },
            buffer -> buffer.readBoolean() ? Optional.of(BlockPos.of(buffer.readLong())) : Optional.empty()));

    private EntityDataSerializers() {
    }
}
