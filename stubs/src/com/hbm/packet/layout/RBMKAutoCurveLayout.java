// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.RBMKAutoCurveLayout, written from the addon's callers.
package com.hbm.packet.layout;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Serverbound: the thresholds of an automatic RBMK control rod, for the open menu. */
public record RBMKAutoCurveLayout(int containerId, double levelLower, double levelUpper, double heatLower, double heatUpper) implements CustomPacketPayload {
    public static final Type<RBMKAutoCurveLayout> TYPE = new Type<>(Identifier.parse("hbm:rbmk_auto_curve"));

    public static RBMKAutoCurveLayout encode(int containerId, double levelLower, double levelUpper, double heatLower, double heatUpper) {
        return new RBMKAutoCurveLayout(containerId, levelLower, levelUpper, heatLower, heatUpper);
    }

    @Override
    public Type<RBMKAutoCurveLayout> type() {
        return TYPE;
    }
}
