// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.GasFlameLayout, written from the addon's callers.
package com.hbm.packet.layout;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Clientbound: one gas flame particle. */
public record GasFlameLayout(double x, double y, double z, double motionX, double motionY, double motionZ, float scale) implements CustomPacketPayload {
    public static final Type<GasFlameLayout> TYPE = new Type<>(Identifier.parse("hbm:gas_flame"));

    public static GasFlameLayout encode(double x, double y, double z, double motionX, double motionY, double motionZ, float scale) {
        return new GasFlameLayout(x, y, z, motionX, motionY, motionZ, scale);
    }

    @Override
    public Type<GasFlameLayout> type() {
        return TYPE;
    }
}
