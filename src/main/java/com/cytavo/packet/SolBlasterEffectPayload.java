/*
 * Tells a client to play one of two Sol Blaster effects at a block position. The kind goes on the
 * wire as one unsigned byte and the position as a packed long, and handleClient passes the decoded
 * payload to SolBlasterClientEffects.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.client.SolBlasterClientEffects;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class SolBlasterEffectPayload extends ThreadedPayload {
	/**
	 * These two codes are the only kinds the constructor accepts, both when sending and when
	 * decoding.
	 */
	public static final int CLOSED = 0;
	public static final int BLAST = 1;
	public static final CustomPacketPayload.Type<SolBlasterEffectPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:sol_blaster_effect"));
	/**
	 * readUnsignedByte yields 0 to 255, so a byte such as 2 reaches the constructor and throws
	 * instead of producing an unknown kind.
	 */
	public static final StreamCodec<ByteBuf, SolBlasterEffectPayload> STREAM_CODEC = streamCodec(
			in -> new SolBlasterEffectPayload(in.readUnsignedByte(), BlockPos.of(in.readLong())));
	public final int kind;
	public final BlockPos position;

	public SolBlasterEffectPayload(int kind, BlockPos position) {
		if (kind < CLOSED || kind > BLAST) throw new IllegalArgumentException("Invalid Sol Blaster effect " + kind);
		this.kind = kind;
		// Storing an immutable copy stops a caller's MutableBlockPos from changing the position
		// after construction.
		this.position = position.immutable();
	}

	public static void handleClient(SolBlasterEffectPayload msg, PayloadHandlerContext ctx) {
		SolBlasterClientEffects.accept(msg);
	}

	@Override
	public void toBytes(ByteBuf out) {
		// writeByte keeps only the low 8 bits, which is enough because kind is always 0 or 1.
		out.writeByte(kind).writeLong(position.asLong());
	}

	@Override
	public Type<SolBlasterEffectPayload> type() { return TYPE; }
}
