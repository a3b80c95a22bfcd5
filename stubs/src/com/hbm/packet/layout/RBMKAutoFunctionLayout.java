// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.RBMKAutoFunctionLayout, written from the addon's callers.
package com.hbm.packet.layout;

import com.hbm.blockentity.machine.ControlCurve;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Serverbound: the control curve of an automatic RBMK control rod, for the open menu. */
public record RBMKAutoFunctionLayout(int containerId, ControlCurve curve) implements CustomPacketPayload {
    public static final Type<RBMKAutoFunctionLayout> TYPE = new Type<>(Identifier.parse("hbm:rbmk_auto_function"));
    public static final StreamCodec<ByteBuf, RBMKAutoFunctionLayout> STREAM_CODEC = StreamCodec.of((buffer, layout) -> {
        buffer.writeInt(layout.containerId);
        buffer.writeByte(layout.curve.ordinal());
    }, buffer -> new RBMKAutoFunctionLayout(buffer.readInt(), ControlCurve.VALUES[buffer.readByte()]));

    public static RBMKAutoFunctionLayout encode(int containerId, ControlCurve curve) {
        return new RBMKAutoFunctionLayout(containerId, curve);
    }

    /** The host registers the payload: the auto rod behind the sender's open menu takes the curve. */
    public static void register() {
        Network.serverbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, RBMKAutoFunctionLayout::handle, PayloadHandlerThread.MAIN));
    }

    private static void handle(RBMKAutoFunctionLayout layout, PayloadHandlerContext context) {
        RBMKControlAutoBlockEntity rod = RBMKAutoCurveLayout.openRod(context, layout.containerId);
        if (rod != null) rod.setFunction(layout.curve);
    }

    @Override
    public Type<RBMKAutoFunctionLayout> type() {
        return TYPE;
    }
}
