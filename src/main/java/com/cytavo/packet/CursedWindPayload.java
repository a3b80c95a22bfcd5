/*
 * Carries the current wind state to CursedWind.receive as three doubles: power, angle and
 * lastAngle. The state can be built directly from a CursedWindData, which copies those three
 * fields. The body is fixed at 24 bytes, written and read in one fixed order.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.blockentity.machine.CursedWind;
import com.cytavo.saveddata.CursedWindData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class CursedWindPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CursedWindPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:wind"));
	public static final StreamCodec<ByteBuf,CursedWindPayload> STREAM_CODEC = streamCodec(b -> new CursedWindPayload(b.readDouble(), b.readDouble(), b.readDouble()));
	private final double power;
	private final double angle;
	private final double lastAngle;

	/**
	 * Copies the three values at construction, so later changes to the wind data are not reflected
	 * in this payload.
	 */
	public CursedWindPayload(CursedWindData wind) { this(wind.power, wind.angle, wind.lastAngle); }

	public CursedWindPayload(double power,double angle,double lastAngle) {
		this.power = power;
		this.angle = angle;
		this.lastAngle = lastAngle;
	}

	public static void handle(CursedWindPayload payload,PayloadHandlerContext context) { CursedWind.receive(payload.power, payload.angle, payload.lastAngle); }

	/**
	 * Three doubles at eight bytes each come to 24 bytes.
	 */
	@Override protected int bodyCapacity() { return Double.BYTES * 3; }

	/**
	 * writeDouble returns the same buffer, so the calls can be chained; the order matches the
	 * three readDouble calls in STREAM_CODEC.
	 */
	public void toBytes(ByteBuf buffer) { buffer.writeDouble(power).writeDouble(angle).writeDouble(lastAngle); }
	public CustomPacketPayload.Type<CursedWindPayload> type() { return TYPE; }
}
