/*
 * Sends one PWR shake source to clients: a block position, a size, a toughness and a far flag. The
 * constructor checks the values whether the payload is built on the server or decoded on the
 * client. The main-thread handler passes it to `PWRShakeClient.receive`.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.PWRShakeClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Fire-and-forget PWR shake source sent to clients. */
public final class PWRShakePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<PWRShakePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:pwr_shake"));
	public static final StreamCodec<ByteBuf,PWRShakePayload> STREAM_CODEC = streamCodec(PWRShakePayload::decode);
	public final BlockPos position;
	public final double size; public final int toughness; public final boolean far;
	public PWRShakePayload(BlockPos position,double size,int toughness,boolean far) {
		// Size must be finite and greater than zero, and toughness must not be negative; a size of
		// 0 or NaN throws.
		if(!Double.isFinite(size)||size<=0||toughness<0) throw new IllegalArgumentException("Invalid PWR source shake dimensions");
		// The position is stored as an immutable copy; a null position throws here.
		this.position = position.immutable(); this.size = size; this.toughness = toughness; this.far = far;
	}
	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,PWRShakePayload::handle,PayloadHandlerThread.MAIN)); }
	/**
	 * The position goes over the wire as the single packed long from `BlockPos.asLong`, and
	 * `BlockPos.of` unpacks it.
	 */
	private static PWRShakePayload decode(ByteBuf input) { return new PWRShakePayload(BlockPos.of(input.readLong()),input.readDouble(),input.readInt(),input.readBoolean()); }
	private static void handle(PWRShakePayload payload,PayloadHandlerContext context) { PWRShakeClient.receive(payload); }
	@Override public void toBytes(ByteBuf output) { output.writeLong(position.asLong()); output.writeDouble(size); output.writeInt(toughness); output.writeBoolean(far); }
	@Override public CustomPacketPayload.Type<PWRShakePayload> type() { return TYPE; }
}
