/*
 * Describes one mining particle burst sent from server to client: the dimension, the origin, the
 * surface normal, a spark count, up to four smoke points and a lava flag. The constructor enforces
 * the count limits, and `decode` runs back through it, so a packet that breaks the limits fails
 * while it is read. `register` wires the codec to a clientbound channel handled on the main
 * thread. That handler passes the decoded payload to `OilyCoalMiningClient.receive`.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.OilyCoalMiningClient;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class MiningParticlesPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<MiningParticlesPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:mining_particles"));
	public static final StreamCodec<ByteBuf,MiningParticlesPayload> STREAM_CODEC = streamCodec(input -> MiningParticlesPayload.decode(input));
	public final Identifier dimension;
	public final Vec3 origin;
	public final Vec3 normal;
	public final int sparks;
	public final List<Vec3> smoke;
	public final boolean lava;
	public MiningParticlesPayload(Identifier dimension,Vec3 origin,Vec3 normal,int sparks,List<Vec3> smoke,boolean lava) {
		// The limits are sparks 1 to 3 and at most 4 smoke points; 0 or 4 sparks throws. Because
		// `decode` builds through this constructor, a bad spark byte from the wire is rejected
		// here.
		if(sparks<1 || sparks>3 || smoke.size()>4)
			throw new IllegalArgumentException("Invalid mining particle counts");
		this.dimension = dimension;
		this.origin = origin;
		this.normal = normal;
		this.sparks = sparks;
		// The smoke list is stored as an immutable list, so it cannot be changed after the size
		// check.
		this.smoke = List.copyOf(smoke);
		this.lava = lava;
	}
	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,MiningParticlesPayload::handle,PayloadHandlerThread.MAIN)); }
	private static Vec3 vec(ByteBuf input) { return new Vec3(input.readDouble(),input.readDouble(),input.readDouble()); }
	private static void vec(ByteBuf output,Vec3 value) { output.writeDouble(value.x); output.writeDouble(value.y); output.writeDouble(value.z); }
	private static MiningParticlesPayload decode(ByteBuf input) {
		Identifier dimension = Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(input));
		Vec3 origin = vec(input);
		Vec3 normal = vec(input);
		// Both counts are single unsigned bytes (0 to 255), matching `writeByte` in `toBytes`.
		int sparks = input.readUnsignedByte();
		int count = input.readUnsignedByte();
		// The count is checked before any points are read, so a corrupt count cannot make the loop
		// read up to 255 vectors.
		if(count>4) throw new IllegalArgumentException("Mining smoke count exceeds source maximum");
		ArrayList<Vec3> smoke = new ArrayList<>(count);
		for (int i = 0;i<count;i++) smoke.add(vec(input));
		// The lava flag is read last because `toBytes` writes it after the smoke points; the order
		// must stay the same on both sides.
		return new MiningParticlesPayload(dimension,origin,normal,sparks,smoke,input.readBoolean());
	}
	@Override public void toBytes(ByteBuf output) {
		ByteBufCodecs.STRING_UTF8.encode(output,dimension.toString());
		vec(output,origin);
		vec(output,normal);
		output.writeByte(sparks);
		// With two smoke points the body after the dimension string is 24 + 24 + 1 + 1 + 48 + 1 =
		// 99 bytes.
		output.writeByte(smoke.size());
		for (Vec3 point : smoke) vec(output,point);
		output.writeBoolean(lava);
	}
	private static void handle(MiningParticlesPayload payload,PayloadHandlerContext context) { OilyCoalMiningClient.receive(payload); }
	@Override public CustomPacketPayload.Type<MiningParticlesPayload> type() { return TYPE; }
}
