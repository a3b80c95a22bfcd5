/*
 * Tells clients whether the crater aura is allowed in a given dimension. The dimension identifier
 * travels as a UTF-8 string, followed by a boolean. The payload is registered clientbound and
 * handled on the main thread, where it goes straight to CursedCraterAuraClient.receive.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.CursedCraterAuraClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class CraterAuraPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CraterAuraPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:crater_aura"));
	/**
	 * Identifier.parse throws on a string that is not a valid identifier, so a malformed dimension
	 * fails during decoding.
	 */
	public static final StreamCodec<ByteBuf,CraterAuraPayload> STREAM_CODEC = streamCodec(b -> new CraterAuraPayload(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(b)),b.readBoolean()));
	/**
	 * These fields are public so the client receiver can read them from the payload it is passed.
	 */
	public final Identifier dimension;
	public final boolean allowed;

	public CraterAuraPayload(Identifier dimension,boolean allowed) {
		this.dimension = dimension;
		this.allowed = allowed;
	}

	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,CraterAuraPayload::handle,PayloadHandlerThread.MAIN)); }

	private static void handle(CraterAuraPayload payload,PayloadHandlerContext context) { CursedCraterAuraClient.receive(payload); }

	/**
	 * Writing uses the identifier's toString form, which Identifier.parse turns back into the same
	 * identifier on decode.
	 */
	public void toBytes(ByteBuf buffer) { ByteBufCodecs.STRING_UTF8.encode(buffer,dimension.toString()); buffer.writeBoolean(allowed); }
	public CustomPacketPayload.Type<CraterAuraPayload> type() { return TYPE; }
}
