// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.SweatLayout, written from the addon's callers.
package com.hbm.packet.layout;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Clientbound: sweat particles of a block state on an entity. */
public record SweatLayout(int entityId, int blockState, int count) implements CustomPacketPayload {
    public static final Type<SweatLayout> TYPE = new Type<>(Identifier.parse("hbm:sweat"));

    public static SweatLayout encode(int entityId, int blockState, int count) {
        return new SweatLayout(entityId, blockState, count);
    }

    @Override
    public Type<SweatLayout> type() {
        return TYPE;
    }
}
