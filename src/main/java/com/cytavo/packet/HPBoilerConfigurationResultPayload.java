/*
 * Tells the client whether its boiler compression request was accepted and which compression is
 * now in effect, for a given menu id. handle passes all three values to HPBoilerScreen.result.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.client.gui.HPBoilerScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class HPBoilerConfigurationResultPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<HPBoilerConfigurationResultPayload> TYPE =
		new CustomPacketPayload.Type<>(Identifier.parse("cytavo:hp_boiler_configuration_result"));
	/**
	 * Reads the menu id, then the accepted flag, then the compression as an unsigned byte,
	 * matching toBytes.
	 */
	public static final StreamCodec<ByteBuf, HPBoilerConfigurationResultPayload> STREAM_CODEC =
		streamCodec(input -> new HPBoilerConfigurationResultPayload(
			input.readInt(),
			input.readBoolean(),
			input.readUnsignedByte()
		));

	private final int menu;
	private final int compression;
	private final boolean accepted;

	/**
	 * The parameter order (menu, accepted, compression) is also the order on the wire.
	 */
	public HPBoilerConfigurationResultPayload(int menu, boolean accepted, int compression) {
		this.menu = menu;
		this.accepted = accepted;
		this.compression = compression;
	}

	public static void handle(HPBoilerConfigurationResultPayload payload, PayloadHandlerContext context) {
		HPBoilerScreen.result(payload.menu, payload.accepted, payload.compression);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		output.writeBoolean(accepted);
		// Only the low 8 bits are written, so the client receives a value in 0..255. A compression
		// of 300, for example, arrives as 44.
		output.writeByte(compression);
	}

	@Override
	public CustomPacketPayload.Type<HPBoilerConfigurationResultPayload> type() {
		return TYPE;
	}
}
