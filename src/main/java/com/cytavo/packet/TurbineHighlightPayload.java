/*
 * Sends two block positions to the client so TurbineHighlights can mark them. Each position
 * travels as a packed long, first then second. The handler is registered to run on the main
 * thread.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.render.TurbineHighlights;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class TurbineHighlightPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<TurbineHighlightPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:modular_turbine_error"));
	/**
	 * The first long becomes first and the second becomes second, matching the write order in
	 * toBytes.
	 */
	public static final StreamCodec<ByteBuf, TurbineHighlightPayload> STREAM_CODEC = ThreadedPayload.streamCodec(
			in -> new TurbineHighlightPayload(BlockPos.of(in.readLong()), BlockPos.of(in.readLong())));
	public final BlockPos first;
	public final BlockPos second;

	public TurbineHighlightPayload(BlockPos first, BlockPos second) {
		// Immutable copies keep a caller's mutable positions from changing what is sent.
		this.first = first.immutable();
		this.second = second.immutable();
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, TurbineHighlightPayload::handle, PayloadHandlerThread.MAIN));
	}

	public static void handle(TurbineHighlightPayload payload, PayloadHandlerContext ctx) {
		// The context is unused; only the two positions reach TurbineHighlights.show.
		TurbineHighlights.show(payload.first, payload.second);
	}

	@Override
	public void toBytes(ByteBuf out) {
		out.writeLong(this.first.asLong()).writeLong(this.second.asLong());
	}

	@Override
	public Type<TurbineHighlightPayload> type() { return TYPE; }
}
