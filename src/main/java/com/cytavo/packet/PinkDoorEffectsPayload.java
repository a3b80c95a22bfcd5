/*
 * Server code calls send to broadcast one payload to players around a door, and it travels as a
 * packed block position and a single flag that selects the shake or the plume. On the client,
 * handle runs on the main thread, as register asks, and passes the payload to PinkDoorEffects.
 */
package com.cytavo.packet;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.PinkDoorEffects;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

/**
 * The pink door's detonation effects: a camera shake before the blast, the magenta plume (mush)
 * after it.
 */
public final class PinkDoorEffectsPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<PinkDoorEffectsPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:pink_door_effects"));
	public static final StreamCodec<ByteBuf,PinkDoorEffectsPayload> STREAM_CODEC = streamCodec(PinkDoorEffectsPayload::decode);
	/** Players within this many blocks of the door see the effects. */
	public static final double RANGE = 256;
	public final BlockPos position;
	public final boolean mush;

	public PinkDoorEffectsPayload(BlockPos position,boolean mush) {
		// Stored immutable, so a mutable position passed in cannot change after the payload is
		// built.
		this.position = position.immutable();
		this.mush = mush;
	}

	/**
	 * Clientbound only; PayloadHandlerThread.MAIN selects the thread that runs handle.
	 */
	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,PinkDoorEffectsPayload::handle,PayloadHandlerThread.MAIN)); }

	public static void send(ServerLevel level,BlockPos position,boolean mush) {
		// Centered on the middle of the block, so RANGE is measured from the door block's center.
		PacketWire.sendToAllAround(new PinkDoorEffectsPayload(position,mush),
				new TargetPoint(level,position.getX()+0.5,position.getY()+0.5,position.getZ()+0.5,RANGE));
	}

	/**
	 * Reads in the order toBytes writes: the packed position, then the flag.
	 */
	private static PinkDoorEffectsPayload decode(ByteBuf input) { return new PinkDoorEffectsPayload(BlockPos.of(input.readLong()),input.readBoolean()); }
	public static void handle(PinkDoorEffectsPayload payload,PayloadHandlerContext context) { PinkDoorEffects.receive(payload); }
	/**
	 * 8 bytes for the packed position plus 1 for the flag, exactly what toBytes writes.
	 */
	@Override protected int bodyCapacity() { return Long.BYTES+1; }
	@Override public void toBytes(ByteBuf output) { output.writeLong(position.asLong()); output.writeBoolean(mush); }
	@Override public CustomPacketPayload.Type<PinkDoorEffectsPayload> type() { return TYPE; }
}
