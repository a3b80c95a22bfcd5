/*
 * Server-to-client trigger for two digamma effects, paired with DigammaActionPayload, which
 * register also registers. brokenPanel issues a panel token from the player's state and sends it
 * with PANEL. The client answers with PANEL_ACK, carrying that token and its schizoMode setting.
 * BACKSTAB only plays the client effect and needs no reply.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.DigammaClientEffects;
import com.cytavo.world.CursedWorldClientConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class DigammaEffectPayload extends ThreadedPayload {
	public static final int PANEL = 0;
	public static final int BACKSTAB = 1;
	public static final CustomPacketPayload.Type<DigammaEffectPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:digamma_effect"));
	public static final StreamCodec<ByteBuf,DigammaEffectPayload> STREAM_CODEC = streamCodec(input -> new DigammaEffectPayload(input.readUnsignedByte(),input.readInt()));
	private final int kind,token;

	public DigammaEffectPayload(int kind,int token) {
		// Same rule as the action payload: the kind must be 0 or 1, and BACKSTAB is fixed to token
		// 0.
		if (kind<PANEL||kind>BACKSTAB||kind==BACKSTAB&&token!=0) throw new IllegalArgumentException("Invalid Digamma effect");
		this.kind = kind;
		this.token = token;
	}
	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,DigammaEffectPayload::handle,PayloadHandlerThread.MAIN));
		DigammaActionPayload.register();
	}
	public static void brokenPanel(ServerPlayer player) {
		int token = player.cytavo$panelGrant();
		PacketWire.sendTo(new DigammaEffectPayload(PANEL,token),player);
	}
	private static void handle(DigammaEffectPayload payload,PayloadHandlerContext context) {
		if (payload.kind==BACKSTAB){
			DigammaClientEffects.backstab();
		} else {
			// The acknowledgement is sent first. The local force effect plays only when schizoMode
			// is off; with it on, the forced flag makes the server apply digamma data instead.
			boolean forced = CursedWorldClientConfig.schizoMode();
			PacketWire.sendToServer(new DigammaActionPayload(DigammaActionPayload.PANEL_ACK,payload.token,forced));
			if (!forced) DigammaClientEffects.force();
		}
	}
	@Override public void toBytes(ByteBuf output) {
		output.writeByte(kind);
		output.writeInt(token);
	}
	@Override public Type<DigammaEffectPayload> type() { return TYPE; }
}
