/*
 * Sends a laser's origin and direction, along with a dimension identifier, from the server to the
 * client. The handler, run on the main thread, passes the payload to LaserClient. The body is the
 * dimension string followed by six doubles.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.render.LaserClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class LaserGlowPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<LaserGlowPayload> TYPE =
		new CustomPacketPayload.Type<>(Identifier.parse("cytavo:laser_glow"));
	/**
	 * Java evaluates constructor arguments left to right, so the first three doubles become origin
	 * and the next three become direction, which is the order toBytes writes them.
	 */
	public static final StreamCodec<ByteBuf, LaserGlowPayload> STREAM_CODEC =
		streamCodec(input -> new LaserGlowPayload(
			Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(input)),
			new Vec3(input.readDouble(), input.readDouble(), input.readDouble()),
			new Vec3(input.readDouble(), input.readDouble(), input.readDouble())
		));

	/**
	 * Sent as a string and parsed back with Identifier.parse on receipt.
	 */
	public final Identifier dimension;
	public final Vec3 origin;
	public final Vec3 direction;

	public LaserGlowPayload(Identifier dimension, Vec3 origin, Vec3 direction) {
		this.dimension = dimension;
		this.origin = origin;
		this.direction = direction;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, LaserGlowPayload::handle, PayloadHandlerThread.MAIN));
	}

	private static void handle(LaserGlowPayload payload, PayloadHandlerContext context) {
		LaserClient.receive(payload);
	}

	@Override
	public void toBytes(ByteBuf output) {
		ByteBufCodecs.STRING_UTF8.encode(output, dimension.toString());
		output.writeDouble(origin.x);
		output.writeDouble(origin.y);
		output.writeDouble(origin.z);
		output.writeDouble(direction.x);
		output.writeDouble(direction.y);
		output.writeDouble(direction.z);
	}

	@Override
	public CustomPacketPayload.Type<LaserGlowPayload> type() {
		return TYPE;
	}
}
