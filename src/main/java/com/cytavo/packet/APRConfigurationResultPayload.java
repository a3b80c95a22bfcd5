/*
 * Clientbound reply passing a menu id and accepted flag to APRConfigurationScreen.result;
 * APRConfigurationPayload.register registers it on the main thread.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.client.gui.APRConfigurationScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class APRConfigurationResultPayload extends ThreadedPayload {
	public static final Type<APRConfigurationResultPayload> TYPE =
			new Type<>(Identifier.parse("cytavo:apr_configuration_result"));
	public static final StreamCodec<ByteBuf, APRConfigurationResultPayload> STREAM_CODEC = streamCodec(
			input -> new APRConfigurationResultPayload(input.readInt(), input.readBoolean()));
	private final int menu;
	private final boolean accepted;
	public APRConfigurationResultPayload(int menu, boolean accepted) {
		this.menu = menu;
		this.accepted = accepted;
	}

	/**
	 * Public because registration happens in APRConfigurationPayload rather than here.
	 */
	public static void handle(APRConfigurationResultPayload payload, PayloadHandlerContext context) {
		APRConfigurationScreen.result(payload.menu, payload.accepted);
	}

	@Override
	public void toBytes(ByteBuf output) {
		// Field order must match the reads in STREAM_CODEC.
		output.writeInt(this.menu);
		output.writeBoolean(this.accepted);
	}

	@Override
	public Type<APRConfigurationResultPayload> type() {
		return TYPE;
	}
}
