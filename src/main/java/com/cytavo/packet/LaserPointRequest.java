/*
 * Asks the server to fire a laser detonator for the sending player. The request has no body:
 * decoding always produces a fresh, empty instance and toBytes writes nothing. It is handled on
 * the main thread, and only for a non-spectating server player who passes
 * CursedLaserDetonator.owns.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.items.tool.CursedLaserDetonator;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public final class LaserPointRequest extends ThreadedPayload {
	public static final CustomPacketPayload.Type<LaserPointRequest> TYPE =
		new CustomPacketPayload.Type<>(Identifier.parse("cytavo:laser_point"));
	public static final StreamCodec<ByteBuf, LaserPointRequest> STREAM_CODEC =
		streamCodec(input -> new LaserPointRequest());

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(
			TYPE,
			STREAM_CODEC,
			LaserPointRequest::handle,
			PayloadHandlerThread.MAIN
		));
	}

	public static void handle(LaserPointRequest payload, PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()) return;
		if (!CursedLaserDetonator.owns(player)) return;
		// Always fires for the main hand, whichever hand the client used.
		CursedLaserDetonator.fire(player.level(), player, InteractionHand.MAIN_HAND, false);
	}

	@Override
	public void toBytes(ByteBuf output) {
	}

	@Override
	public CustomPacketPayload.Type<LaserPointRequest> type() {
		return TYPE;
	}
}
