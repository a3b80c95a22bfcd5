/*
 * Carries a client's new maximum for a duct gauge to the server, where it is applied to the gauge
 * block entity behind the player's open menu. The sender supplies the menu's container id and the
 * value. toBytes writes the int and then the long, and STREAM_CODEC reads them back in that order.
 * register adds the payload as serverbound, handled on the main thread.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.inventory.container.DuctGaugeMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class DuctGaugeMaximumPayload extends ThreadedPayload {

	public static final CustomPacketPayload.Type<DuctGaugeMaximumPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:fluid_gauge_maximum"));

	public static final StreamCodec<ByteBuf, DuctGaugeMaximumPayload> STREAM_CODEC = streamCodec(input -> new DuctGaugeMaximumPayload(input.readInt(), input.readLong()));

	private final int menu;
	private final long maximum;

	public DuctGaugeMaximumPayload(int menu, long maximum) {
		this.menu = menu;
		this.maximum = maximum;
	}

	public static void register() {
		Network.serverbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, DuctGaugeMaximumPayload::handle, PayloadHandlerThread.MAIN));
	}

	public static void handle(DuctGaugeMaximumPayload message, PayloadHandlerContext context) {
		// The value is applied only when the sender is a non-spectating server player whose open
		// menu is a DuctGaugeMenu with the same container id and is still valid. Otherwise the
		// packet is dropped without effect, so a packet aimed at a menu that has since been closed
		// or replaced changes nothing.
		if (context.player() instanceof ServerPlayer player
			&& !player.isSpectator()
			&& player.containerMenu instanceof DuctGaugeMenu menu
			&& menu.containerId == message.menu
			&& menu.stillValid(player))
			((DuctGaugeBlockEntity) menu.blockEntity()).maximum(message.maximum);
	}

	@Override
	public void toBytes(ByteBuf output) {
		// Field order must match the decoder in STREAM_CODEC: the int id first, then the long
		// maximum.
		output.writeInt(menu).writeLong(maximum);
	}

	@Override
	public CustomPacketPayload.Type<DuctGaugeMaximumPayload> type() {
		return TYPE;
	}
}
