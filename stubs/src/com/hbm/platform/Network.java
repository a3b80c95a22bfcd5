// Stand-in for the host mod (com.hbm): com.hbm.platform.Network, written from the addon's callers.
package com.hbm.platform;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Payload registrations by direction; PacketWire finds the codec and handler of a payload here. */
public final class Network {
    /** Payloads the server sends; handled on the client. */
    public static final List<Registration<?>> clientbound = new CopyOnWriteArrayList<>();
    /** Payloads the client sends; handled on the server. */
    public static final List<Registration<?>> serverbound = new CopyOnWriteArrayList<>();

    private Network() {
    }

    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, PayloadHandlerContext> handler,
            PayloadHandlerThread thread) {
    }
}
