/*
 * Carries a batch of PWR pressure particles to clients: a centre, a strength, a burst flag and at
 * most `LIMIT` samples. Each sample holds a position, a velocity and a mask. The constructors
 * enforce the limits, so a bad batch from the wire fails during `decode`. The main-thread handler
 * passes the payload to `PWRPressureClient.particles`.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.PWRPressureClient;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class PWRPressurePayload extends ThreadedPayload {
	/**
	 * The most samples a batch may hold; both the constructor and `decode` check against it.
	 */
	public static final int LIMIT = 256;
	public static final CustomPacketPayload.Type<PWRPressurePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:pwr_pressure_particles"));
	public static final StreamCodec<ByteBuf,PWRPressurePayload> STREAM_CODEC = streamCodec(input -> decode(input));

	public record Sample(Vec3 position,Vec3 velocity,int mask) {
		public Sample {
			// The mask must be 1, 2 or 3; 0 or anything above 3 throws.
			if(mask<1||mask>3) throw new IllegalArgumentException("Invalid pressure particle mask "+mask);
		}
	}

	public final Vec3 center;
	public final float strength;
	public final boolean burst;
	public final List<Sample> samples;

	public PWRPressurePayload(Vec3 center,float strength,boolean burst,List<Sample> samples) {
		// Strength must be finite and not negative; NaN fails `isFinite`, and zero is allowed.
		if(samples.size()>LIMIT||!Float.isFinite(strength)||strength<0)
			throw new IllegalArgumentException("Invalid pressure particle envelope");
		this.center = center;
		this.strength = strength;
		this.burst = burst;
		this.samples = List.copyOf(samples);
	}

	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,PWRPressurePayload::handle,PayloadHandlerThread.MAIN)); }
	private static Vec3 vec(ByteBuf input) { return new Vec3(input.readDouble(),input.readDouble(),input.readDouble()); }
	private static void vec(ByteBuf output,Vec3 value) { output.writeDouble(value.x); output.writeDouble(value.y); output.writeDouble(value.z); }

	private static PWRPressurePayload decode(ByteBuf input) {
		Vec3 center = vec(input);
		float strength = input.readFloat();
		boolean burst = input.readBoolean();
		// The count is an unsigned short (up to 65535), so it is checked against 256 before the
		// list is allocated or any sample is read.
		int count = input.readUnsignedShort();
		if(count>LIMIT) throw new IllegalArgumentException("Pressure particle batch exceeds "+LIMIT);
		ArrayList<Sample> samples = new ArrayList<>(count);
		for(int i = 0;i<count;i++) {
			// On the wire each sample's mask comes first, followed by position and velocity. Java
			// evaluates the two `vec` calls left to right, so position is read before velocity.
			int mask = input.readUnsignedByte();
			samples.add(new Sample(vec(input),vec(input),mask));
		}
		return new PWRPressurePayload(center,strength,burst,samples);
	}

	private static void handle(PWRPressurePayload payload,PayloadHandlerContext context) { PWRPressureClient.particles(payload); }
	@Override public void toBytes(ByteBuf output) {
		vec(output,center);
		output.writeFloat(strength);
		output.writeBoolean(burst);
		// A count of at most 256 always fits the two-byte short. With two samples the body is 24 +
		// 4 + 1 + 2 + 2 × 49 = 129 bytes.
		output.writeShort(samples.size());
		for(Sample sample : samples) { output.writeByte(sample.mask()); vec(output,sample.position()); vec(output,sample.velocity()); }
	}
	@Override public CustomPacketPayload.Type<PWRPressurePayload> type() { return TYPE; }
}
