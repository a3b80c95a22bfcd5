/*
 * Broadcasts a door-shake effect at a block position to clients that are tracking that spot. send
 * builds the payload and sends it to all trackers of a target point at the centre of the block.
 * The body is the position packed into a long, followed by four floats: intensity, range, speed
 * and duration. On the client, handle forwards the decoded payload to
 * CursedDoorShakeClient.receive on the main thread.
 */
package com.cytavo.packet;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.CursedDoorShakeClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public final class CursedDoorShakePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<CursedDoorShakePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:door_shake"));
	public static final StreamCodec<ByteBuf,CursedDoorShakePayload> STREAM_CODEC = streamCodec(b -> decode(b));
	public final BlockPos position;
	public final float intensity;
	public final float range;
	public final float speed;
	public final float duration;

	public CursedDoorShakePayload(BlockPos position,float intensity,float range,float speed,float duration) {
		// immutable() stores a fixed position, so later changes to a mutable position passed in do
		// not change the payload.
		this.position = position.immutable();
		this.intensity = intensity;
		this.range = range;
		this.speed = speed;
		this.duration = duration;
	}

	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,CursedDoorShakePayload::handle,PayloadHandlerThread.MAIN)); }

	public static void send(ServerLevel world,BlockPos pos,float intensity,float range,float speed,float duration) {
		// The 0.5 offsets put the target point at the block's centre; for a block at (10, 64, -3)
		// the point is (10.5, 64.5, -2.5).
		PacketWire.sendToAllTracking(
			new CursedDoorShakePayload(pos,intensity,range,speed,duration),
			new TargetPoint(world,pos.getX() + 0.5,pos.getY() + 0.5,pos.getZ() + 0.5,10));
	}

	private static CursedDoorShakePayload decode(ByteBuf input) {
		// Java evaluates arguments left to right, so the four floats are read in the same order
		// toBytes writes them.
		return new CursedDoorShakePayload(
			BlockPos.of(input.readLong()), input.readFloat(),
			input.readFloat(), input.readFloat(), input.readFloat());
	}

	private static void handle(CursedDoorShakePayload payload,PayloadHandlerContext context) { CursedDoorShakeClient.receive(payload); }

	public void toBytes(ByteBuf buf) {
		// asLong and BlockPos.of are the packing pair for a block position, so the position
		// round-trips as one long.
		buf.writeLong(position.asLong());
		buf.writeFloat(intensity);
		buf.writeFloat(range);
		buf.writeFloat(speed);
		buf.writeFloat(duration);
	}

	public CustomPacketPayload.Type<CursedDoorShakePayload> type() { return TYPE; }
}
