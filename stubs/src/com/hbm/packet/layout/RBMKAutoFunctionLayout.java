// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.RBMKAutoFunctionLayout, written from the addon's callers.
package com.hbm.packet.layout;

import com.hbm.blockentity.machine.ControlCurve;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Serverbound: the control curve of an automatic RBMK control rod, for the open menu. */
public record RBMKAutoFunctionLayout(int containerId, ControlCurve curve) implements CustomPacketPayload {
    public static final Type<RBMKAutoFunctionLayout> TYPE = new Type<>(Identifier.parse("hbm:rbmk_auto_function"));

    public static RBMKAutoFunctionLayout encode(int containerId, ControlCurve curve) {
        return new RBMKAutoFunctionLayout(containerId, curve);
    }

    @Override
    public Type<RBMKAutoFunctionLayout> type() {
        return TYPE;
    }
}
