/*
 * Carries one advisor warning id, a single int, and passes it to CursedAdvisorWarnings.receive.
 * The constructor accepts only ids 0 to 4.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.hazard.CursedAdvisorWarnings;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class CursedAdvisorWarningPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CursedAdvisorWarningPayload> TYPE = new CustomPacketPayload.Type<>(
		Identifier.parse("cytavo:advisor_warning")
	);
	/**
	 * Decoding goes through the constructor, so a received id outside 0 to 4 throws while the
	 * payload is being read.
	 */
	public static final StreamCodec<ByteBuf,CursedAdvisorWarningPayload> STREAM_CODEC = streamCodec(
		buffer -> new CursedAdvisorWarningPayload(buffer.readInt())
	);

	private final int warning;

	public CursedAdvisorWarningPayload(int warning) {
		// For example, 4 is accepted, while 5 or -1 throws IllegalArgumentException.
		if (warning < 0 || warning > 4)
			throw new IllegalArgumentException("Unknown advisor warning ID " + warning);
		this.warning = warning;
	}

	public int warning() { return warning; }

	public static void handle(CursedAdvisorWarningPayload payload,PayloadHandlerContext context) {
		CursedAdvisorWarnings.receive(payload.warning);
	}

	/**
	 * The body is exactly one int, so four bytes are reserved.
	 */
	@Override protected int bodyCapacity() { return Integer.BYTES; }

	@Override public void toBytes(ByteBuf buffer) { buffer.writeInt(warning); }

	@Override public CustomPacketPayload.Type<CursedAdvisorWarningPayload> type() { return TYPE; }
}
