// Stand-in for the host mod (com.hbm): com.hbm.packet.layout.RBMKAutoCurveLayout, written from the addon's callers.
package com.hbm.packet.layout;

import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.inventory.container.BlockEntityMenu;
import com.hbm.packet.ControlAuthority;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.platform.Network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Serverbound: the thresholds of an automatic RBMK control rod, for the open menu. */
public record RBMKAutoCurveLayout(int containerId, double levelLower, double levelUpper, double heatLower, double heatUpper) implements CustomPacketPayload {
    public static final Type<RBMKAutoCurveLayout> TYPE = new Type<>(Identifier.parse("hbm:rbmk_auto_curve"));
    public static final StreamCodec<ByteBuf, RBMKAutoCurveLayout> STREAM_CODEC = StreamCodec.of((buffer, layout) -> {
        buffer.writeInt(layout.containerId);
        buffer.writeDouble(layout.levelLower);
        buffer.writeDouble(layout.levelUpper);
        buffer.writeDouble(layout.heatLower);
        buffer.writeDouble(layout.heatUpper);
    }, buffer -> new RBMKAutoCurveLayout(buffer.readInt(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));

    public static RBMKAutoCurveLayout encode(int containerId, double levelLower, double levelUpper, double heatLower, double heatUpper) {
        return new RBMKAutoCurveLayout(containerId, levelLower, levelUpper, heatLower, heatUpper);
    }

    /** The host registers the payload: the auto rod behind the sender's open menu takes the thresholds. */
    public static void register() {
        Network.serverbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, RBMKAutoCurveLayout::handle, PayloadHandlerThread.MAIN));
    }

    private static void handle(RBMKAutoCurveLayout layout, PayloadHandlerContext context) {
        RBMKControlAutoBlockEntity rod = openRod(context, layout.containerId);
        if (rod != null) rod.setCurve(layout.levelLower, layout.levelUpper, layout.heatLower, layout.heatUpper);
    }

    /** The auto rod behind the sender's open menu of that id, or null (a spectator changes nothing). */
    static RBMKControlAutoBlockEntity openRod(PayloadHandlerContext context, int containerId) {
        return context.player() instanceof ServerPlayer player && !player.isSpectator()
                && ControlAuthority.openMenu(player, containerId) instanceof BlockEntityMenu<?> menu
                && menu.blockEntity() instanceof RBMKControlAutoBlockEntity rod ? rod : null;
    }

    @Override
    public Type<RBMKAutoCurveLayout> type() {
        return TYPE;
    }
}
