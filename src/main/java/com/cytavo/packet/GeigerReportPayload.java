/*
 * Sends a set of Geiger readings from the server to the client. The client-side handler, run on
 * the main thread, passes them to GeigerReportClient. The body is seven doubles and one boolean,
 * written in a fixed order.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.GeigerReportClient;
import com.cytavo.items.tool.CursedGeigerReport;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class GeigerReportPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<GeigerReportPayload> TYPE =
		new CustomPacketPayload.Type<>(Identifier.parse("cytavo:geiger_report"));
	/**
	 * The values are passed to the Readings constructor by position, so its component order must
	 * match the order toBytes writes: chunk, environment, received, accumulated, resistance,
	 * coefficient, classification, activation.
	 */
	public static final StreamCodec<ByteBuf, GeigerReportPayload> STREAM_CODEC = streamCodec(input -> new GeigerReportPayload(
		new CursedGeigerReport.Readings(
			input.readDouble(),
			input.readDouble(),
			input.readDouble(),
			input.readDouble(),
			input.readDouble(),
			input.readDouble(),
			input.readBoolean(),
			input.readDouble()
		)
	));

	public final CursedGeigerReport.Readings readings;
	public GeigerReportPayload(CursedGeigerReport.Readings readings) {
		this.readings = readings;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, GeigerReportPayload::handle, PayloadHandlerThread.MAIN));
	}

	private static void handle(GeigerReportPayload payload, PayloadHandlerContext context) {
		GeigerReportClient.receive(payload);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeDouble(readings.chunk());
		output.writeDouble(readings.environment());
		output.writeDouble(readings.received());
		output.writeDouble(readings.accumulated());
		output.writeDouble(readings.resistance());
		output.writeDouble(readings.coefficient());
		// The only boolean on the wire. It sits between coefficient and activation, and the
		// decoder reads it in that same spot.
		output.writeBoolean(readings.classification());
		output.writeDouble(readings.activation());
	}

	@Override
	public CustomPacketPayload.Type<GeigerReportPayload> type() {
		return TYPE;
	}
}
