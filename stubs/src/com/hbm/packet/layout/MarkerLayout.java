// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.MarkerLayout, written from the addon's callers.
package com.hbm.packet.layout;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Clientbound: labelled block markers shown for a while. */
public record MarkerLayout(int color, int lifetimeMillis, int flags, Map<BlockPos, Component> markers) implements CustomPacketPayload {
    public static final Type<MarkerLayout> TYPE = new Type<>(Identifier.parse("hbm:marker"));

    public static MarkerLayout encode(int color, int lifetimeMillis, int flags, Map<BlockPos, Component> markers) {
        return new MarkerLayout(color, lifetimeMillis, flags, new LinkedHashMap<>(markers));
    }

    @Override
    public Type<MarkerLayout> type() {
        return TYPE;
    }
}
