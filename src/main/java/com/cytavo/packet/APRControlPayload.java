/*
 * Carries a requested control value for an open APR core menu from client to server, where it
 * becomes the core's target. toBytes writes the container id as an int and then the value as a
 * double, and decode reads them back in that order. register binds the codec and handle to the
 * serverbound channel on the main thread, and handle applies the value only after every check
 * passes.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.inventory.container.APRMainMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class APRControlPayload extends ThreadedPayload {

	public static final CustomPacketPayload.Type<APRControlPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:apr_control"));
	public static final StreamCodec<ByteBuf, APRControlPayload> STREAM_CODEC = streamCodec(APRControlPayload::decode);

	/**
	 * Container id of the menu the sender had open; handle compares it with the player's current
	 * menu, so a packet for a closed or replaced menu is dropped.
	 */
	private final int menu;
	private final double control;

	public APRControlPayload(int menu, double control) {
		this.menu = menu;
		this.control = control;
	}

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, APRControlPayload::handle, PayloadHandlerThread.MAIN));
	}

	public static void handle(APRControlPayload payload, PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator())
			return;
		// Any failed check ends the handler with no reply; the value must be finite and within 10
		// to 100 inclusive, so 9.5, 100.1 or NaN are ignored while 10 and 100 pass.
		if (!(player.containerMenu instanceof APRMainMenu menu)
			|| menu.containerId != payload.menu
			|| !menu.stillValid(player)
			|| !Double.isFinite(payload.control) || payload.control < 10d || payload.control > 100d)
			return;
		((APRCoreBlockEntity)menu.blockEntity()).targetControl(payload.control);
	}

	@Override public void toBytes(ByteBuf output) {
		// Four-byte int then eight-byte double, the order decode reads.
		output.writeInt(this.menu);
		output.writeDouble(this.control);
	}

	@Override public CustomPacketPayload.Type<APRControlPayload> type() { return TYPE; }

	private static APRControlPayload decode(ByteBuf input) {
		return new APRControlPayload(input.readInt(), input.readDouble());
	}
}
