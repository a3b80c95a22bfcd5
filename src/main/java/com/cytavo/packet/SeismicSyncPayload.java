/*
 * Syncs a dimension's seismic value and automatic flag from server to client. toBytes writes the
 * dimension string, a float and a boolean. STREAM_CODEC reads them back in that order, and the
 * handler, registered for the main thread, passes the payload to SeismicClientState.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.SeismicClientState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class SeismicSyncPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<SeismicSyncPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:seismic_sync"));
	/**
	 * The read order must stay string, float, boolean to match toBytes. A malformed dimension
	 * string makes Identifier.parse throw.
	 */
	public static final StreamCodec<ByteBuf, SeismicSyncPayload> STREAM_CODEC = ThreadedPayload.streamCodec((buf) -> new SeismicSyncPayload(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)), buf.readFloat(), buf.readBoolean()));

	public final Identifier dimension;
	public final float seismic;
	public final boolean automatic;

	public SeismicSyncPayload(Identifier dimension, float seismic, boolean automatic) {
		this.dimension = dimension;
		this.seismic = seismic;
		this.automatic = automatic;
	}

	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, SeismicSyncPayload::handle, PayloadHandlerThread.MAIN)); }

	/**
	 * All client state updates happen inside SeismicClientState.receive; this class only
	 * transports the values.
	 */
	private static void handle(SeismicSyncPayload payload, PayloadHandlerContext ctx) { SeismicClientState.receive(payload); }

	@Override
	public void toBytes(ByteBuf buf) {
		ByteBufCodecs.STRING_UTF8.encode(buf, this.dimension.toString());
		// The float is sent at full precision, so the client sees exactly the server's value.
		buf.writeFloat(this.seismic);
		buf.writeBoolean(this.automatic);
	}

	@Override
	public CustomPacketPayload.Type<SeismicSyncPayload> type() { return TYPE; }
}
