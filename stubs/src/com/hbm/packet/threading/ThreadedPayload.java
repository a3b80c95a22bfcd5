// Stand-in for the host mod (com.hbm): com.hbm.packet.threading.ThreadedPayload, written from the addon's callers.
package com.hbm.packet.threading;

import io.netty.buffer.ByteBuf;

import java.util.function.Function;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A payload that writes itself (toBytes) and is read back by a decoder function. */
public abstract class ThreadedPayload implements CustomPacketPayload {
    public abstract void toBytes(ByteBuf buf);

    /** The size hint (bytes) of the body buffer the payload is written into. */
    protected int bodyCapacity() {
        return 256;
    }

    /** A codec that encodes with the payload's toBytes and decodes with the given function. */
    public static <T extends ThreadedPayload> StreamCodec<ByteBuf, T> streamCodec(Function<ByteBuf, T> decoder) {
        return new StreamCodec<>() {
            @Override
            public T decode(ByteBuf buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(ByteBuf buf, T payload) {
                payload.toBytes(buf);
            }
        };
    }
}
