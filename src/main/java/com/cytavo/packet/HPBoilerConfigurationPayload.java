/*
 * Carries a client's request to change the compression setting of the high-pressure boiler behind
 * its open menu, and the server's reply. register adds the serverbound request and the clientbound
 * HPBoilerConfigurationResultPayload together, both handled on the main thread. On the server,
 * handle checks the sender and the menu, applies the new compression through configure and always
 * sends a result back to that same player.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.inventory.container.HPBoilerMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class HPBoilerConfigurationPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<HPBoilerConfigurationPayload> TYPE =
		new CustomPacketPayload.Type<>(Identifier.parse("cytavo:hp_boiler_configuration"));
	public static final StreamCodec<ByteBuf, HPBoilerConfigurationPayload> STREAM_CODEC =
		streamCodec(input -> new HPBoilerConfigurationPayload(input.readInt(), input.readInt()));

	private final int menu;
	private final int compression;

	public HPBoilerConfigurationPayload(int menu, int compression) {
		this.menu = menu;
		this.compression = compression;
	}

	/**
	 * Registers both directions in one call, so the result payload is never left unregistered when
	 * the request is.
	 */
	public static void register() {
		Network.serverbound.add(new Network.Registration<>(
			TYPE,
			STREAM_CODEC,
			HPBoilerConfigurationPayload::handle,
			PayloadHandlerThread.MAIN
		));
		Network.clientbound.add(new Network.Registration<>(
			HPBoilerConfigurationResultPayload.TYPE,
			HPBoilerConfigurationResultPayload.STREAM_CODEC,
			HPBoilerConfigurationResultPayload::handle,
			PayloadHandlerThread.MAIN
		));
	}

	public static void handle(HPBoilerConfigurationPayload payload, PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player)) return;
		// The open menu must be an HPBoilerMenu. Spectators are ignored.
		if (player.isSpectator() || !(player.containerMenu instanceof HPBoilerMenu menu)) return;
		// A stale menu id, for example one from a screen that has since closed, is dropped without
		// sending any reply.
		if (menu.containerId != payload.menu || !menu.stillValid(player)) return;
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) menu.blockEntity();
		// The declared fluid and the strict flag are passed back as they are, so only the
		// compression changes.
		boolean accepted = boiler.configure(
			boiler.input.getDeclaredFluid(),
			payload.compression,
			boiler.input.isStrict()
		);
		// Reports the boiler's compression after the attempt, not the requested value. When
		// configure refuses, the client gets the value still in effect.
		PacketWire.sendTo(new HPBoilerConfigurationResultPayload(
			menu.containerId,
			accepted,
			boiler.compression()
		), player);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		output.writeInt(compression);
	}

	@Override
	public CustomPacketPayload.Type<HPBoilerConfigurationPayload> type() {
		return TYPE;
	}
}
