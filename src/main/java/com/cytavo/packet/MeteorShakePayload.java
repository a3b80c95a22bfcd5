/*
 * Tells tracking clients to shake near a block position, marking whether the shake comes from an
 * impact. The position is packed into one long with BlockPos.asLong and unpacked with BlockPos.of,
 * so the body is 9 bytes: the long and then the boolean. On the client the handler passes it to
 * MeteorShakeClient on the main thread.
 */
package com.cytavo.packet;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.MeteorShakeClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public final class MeteorShakePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<MeteorShakePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:meteor_shake"));
	public static final StreamCodec<ByteBuf, MeteorShakePayload> STREAM_CODEC = streamCodec(input -> decode(input));

	public final BlockPos position;
	public final boolean impact;
	public MeteorShakePayload(BlockPos position, boolean impact) {
		// Taking an immutable copy means a mutable position passed in by the caller cannot change
		// after the payload is built.
		this.position = position.immutable();
		this.impact = impact;
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC, MeteorShakePayload::handle, PayloadHandlerThread.MAIN));
	}

	public static void send(ServerLevel level, BlockPos position, boolean impact) {
		PacketWire.sendToAllTracking(new MeteorShakePayload(position, impact), new TargetPoint(
			level,
			position.getX(),
			position.getY(),
			position.getZ(),
			impact ? 300 : 250
		));
	}

	private static MeteorShakePayload decode(ByteBuf input) {
		// The long holds the whole packed position. It is read before the flag, as toBytes writes
		// it.
		return new MeteorShakePayload(BlockPos.of(input.readLong()), input.readBoolean());
	}

	private static void handle(MeteorShakePayload payload, PayloadHandlerContext context) {
		MeteorShakeClient.receive(payload);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeLong(position.asLong()).writeBoolean(impact);
	}

	@Override
	public CustomPacketPayload.Type<MeteorShakePayload> type() {
		return TYPE;
	}
}
