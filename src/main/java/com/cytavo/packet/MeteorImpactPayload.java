/*
 * Tells clients near a meteor impact where it hit. Each call to send produces two payloads with
 * the same position: one with ring set to true and one with it set to false. The body is the
 * dimension string, three coordinates and the ring flag, and the client handler passes it to
 * MeteorImpactClient on the main thread.
 */
package com.cytavo.packet;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.MeteorImpactClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public final class MeteorImpactPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<MeteorImpactPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:meteor_impact"));
	public static final StreamCodec<ByteBuf, MeteorImpactPayload> STREAM_CODEC = streamCodec(input -> decode(input));

	public final Identifier dimension;
	public final double x;
	public final double y;
	public final double z;
	/**
	 * Set to true only on the copy that send delivers through sendToAllTracking, and false on the
	 * sendToAllAround copy.
	 */
	public final boolean ring;
	public MeteorImpactPayload(Identifier dimension, double x, double y, double z, boolean ring) {
		this.dimension = dimension;
		this.x = x;
		this.y = y;
		this.z = z;
		this.ring = ring;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, MeteorImpactPayload::handle, PayloadHandlerThread.MAIN));
	}

	/**
	 * The two copies use different delivery calls and ranges: 500 for the tracking copy, 300 for
	 * the nearby copy. Both carry the level's dimension identifier.
	 */
	public static void send(ServerLevel level, double x, double y, double z) {
		Identifier dimension = level.dimension().identifier();
		PacketWire.sendToAllTracking(new MeteorImpactPayload(dimension, x, y, z, true), new TargetPoint(level, x, y, z, 500));
		PacketWire.sendToAllAround(new MeteorImpactPayload(dimension, x, y, z, false), new TargetPoint(level, x, y, z, 300));
	}

	/**
	 * Reads the dimension, x, y, z and ring in the same order that toBytes writes them.
	 */
	private static MeteorImpactPayload decode(ByteBuf input) {
		return new MeteorImpactPayload(
			Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(input)),
			input.readDouble(),
			input.readDouble(),
			input.readDouble(),
			input.readBoolean()
		);
	}

	@Override
	public void toBytes(ByteBuf output) {
		ByteBufCodecs.STRING_UTF8.encode(output, dimension.toString());
		// The Netty write calls return the buffer, which lets the coordinates and the flag be
		// written in one chained statement.
		output.writeDouble(x).writeDouble(y).writeDouble(z).writeBoolean(ring);
	}

	private static void handle(MeteorImpactPayload payload, PayloadHandlerContext context) {
		MeteorImpactClient.receive(payload);
	}

	@Override
	public CustomPacketPayload.Type<MeteorImpactPayload> type() {
		return TYPE;
	}
}
