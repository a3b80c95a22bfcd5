/*
 * Sends a new cycle setting, an amount and a delay, from a client to the coolant heat exchanger
 * behind that player's open menu. The body is three ints in the fixed order menu id, amount,
 * delay, and the codec reads them back in that same order. handle runs on the server main thread
 * and applies the setting only when the open menu is the one named in the payload.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.inventory.container.CoolantHeatexMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class CoolantHeatexConfigurationPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CoolantHeatexConfigurationPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:coolant_heatex_configuration"));
	public static final StreamCodec<ByteBuf,CoolantHeatexConfigurationPayload> STREAM_CODEC = streamCodec(b -> new CoolantHeatexConfigurationPayload(b.readInt(), b.readInt(), b.readInt()));
	/**
	 * Container id of the menu the client had open, used to tell the current menu apart from an
	 * older one.
	 */
	private final int menu;
	private final int amount;
	private final int delay;

	public CoolantHeatexConfigurationPayload(int menu,int amount,int delay) {
		this.menu = menu;
		this.amount = amount;
		this.delay = delay;
	}

	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,CoolantHeatexConfigurationPayload::handle,PayloadHandlerThread.MAIN)); }

	public static void handle(CoolantHeatexConfigurationPayload payload,PayloadHandlerContext context) {
		// Each condition must hold: server player, not a spectator, a CoolantHeatexMenu open, the
		// same container id, and the menu still valid; otherwise nothing happens.
		if (context.player() instanceof ServerPlayer player && !player.isSpectator()
				&& player.containerMenu instanceof CoolantHeatexMenu menu
				&& menu.containerId == payload.menu
				&& menu.stillValid(player))
			((CoolantHeatexBlockEntity)menu.blockEntity()).configureCycle(payload.amount,payload.delay);
	}

	/**
	 * The field order here must stay in step with the three readInt calls in STREAM_CODEC.
	 */
	public void toBytes(ByteBuf buf) {
		buf.writeInt(this.menu);
		buf.writeInt(this.amount);
		buf.writeInt(this.delay);
	}
	public CustomPacketPayload.Type<CoolantHeatexConfigurationPayload> type() { return TYPE; }
}
