/*
 * Tells clients about a seismic collapse as a dimension id, an x/z column and two heights, y0 and
 * y1. toBytes writes the dimension as a string and then four ints. STREAM_CODEC parses them in the
 * same order, and the registered handler passes the whole payload to SeismicDust on the main
 * thread.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.SeismicDust;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class SeismicCollapsePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<SeismicCollapsePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:seismic_collapse"));
	/**
	 * Identifier.parse throws on a malformed string. Fields must be read as dimension, x, y0, y1,
	 * z to match toBytes.
	 */
	public static final StreamCodec<ByteBuf, SeismicCollapsePayload> STREAM_CODEC = ThreadedPayload.streamCodec((buf) -> new SeismicCollapsePayload(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()));

	public final Identifier dimension;
	public final int x;
	/**
	 * Neither side orders y0 and y1, so the receiver gets the two heights exactly as sent.
	 */
	public final int y0;
	public final int y1;
	public final int z;

	public SeismicCollapsePayload(Identifier dimension, int x, int y0, int y1, int z) {
		this.dimension = dimension;
		this.x = x;
		this.y0 = y0;
		this.y1 = y1;
		this.z = z;
	}

	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, SeismicCollapsePayload::handle, PayloadHandlerThread.MAIN)); }
	/**
	 * The client reaction lives entirely in SeismicDust.receive; the handler ignores the context.
	 */
	private static void handle(SeismicCollapsePayload payload, PayloadHandlerContext ctx) { SeismicDust.receive(payload); }

	@Override
	public void toBytes(ByteBuf buf) {
		// The dimension travels as its toString form, which the codec turns back into an
		// Identifier with parse.
		ByteBufCodecs.STRING_UTF8.encode(buf, this.dimension.toString());
		buf.writeInt(this.x);
		buf.writeInt(this.y0);
		buf.writeInt(this.y1);
		buf.writeInt(this.z);
	}

	@Override
	public CustomPacketPayload.Type<SeismicCollapsePayload> type() { return TYPE; }
}
