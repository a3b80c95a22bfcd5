/*
 * Sends the server's advisor alert state to the client as two bit masks and hands them to a
 * client-side callback. CLIENT is a replaceable hook that throws until client code assigns it, so
 * it must be set before the first packet arrives. decode builds through the constructor, so its
 * mask check runs on both the sending and receiving side, and a malformed incoming packet fails
 * before reaching the callback.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class AdvisorAlertPayload extends ThreadedPayload {
	public static final Type<AdvisorAlertPayload> TYPE = new Type<>(Identifier.parse("cytavo:advisor_alert"));
	public static final StreamCodec<ByteBuf, AdvisorAlertPayload> STREAM_CODEC = streamCodec(AdvisorAlertPayload::decode);
	/**
	 * Mutable static; the default body throws, so receiving this packet before assignment fails.
	 */
	public static BiConsumer<Integer,Integer> CLIENT = (alerts,logged)->{
		throw new IllegalStateException("Advisor client handler is not initialized");
	};
	public final int alerts;
	public final int logged;
	/**
	 * Example: alerts 0b101 with logged 0b100 is accepted; logged 0b010 is refused because bit 1
	 * is not in alerts, and alerts 0x200 is refused because bit 9 lies outside the low nine.
	 */
	public AdvisorAlertPayload(int alerts,int logged) {
		// alerts may only use the low 9 bits, and logged must be a subset of alerts
		if ((alerts & ~0x1ff) != 0 || (logged & ~alerts) != 0)
			throw new IllegalArgumentException("Invalid Advisor alert masks");
		this.alerts = alerts;
		this.logged = logged;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, AdvisorAlertPayload::handle, PayloadHandlerThread.MAIN));
	}
	private static void handle(AdvisorAlertPayload payload,PayloadHandlerContext context) {
		CLIENT.accept(payload.alerts,payload.logged);
	}
	@Override public void toBytes(ByteBuf output) {
		// Two four-byte ints, alerts first, matching decode.
		output.writeInt(alerts);
		output.writeInt(logged);
	}
	@Override public CustomPacketPayload.Type<AdvisorAlertPayload> type() { return TYPE; }
	private static AdvisorAlertPayload decode(ByteBuf input) {
		return new AdvisorAlertPayload(input.readInt(),input.readInt());
	}
}
