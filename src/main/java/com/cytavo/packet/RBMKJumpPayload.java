/*
 * Sent to clients as dimension id text followed by the core position packed into one long; on
 * arrival handle passes it to RBMKJumpEffects.body.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.client.RBMKJumpEffects;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Starts the jumping body of an RBMK core on clients, by the core's position and dimension.
 * Registered by CursedRBMKEffects.
 */
public final class RBMKJumpPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<RBMKJumpPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:rbmk_jump"));
	public static final StreamCodec<ByteBuf,RBMKJumpPayload> STREAM_CODEC = streamCodec(RBMKJumpPayload::decode);
	public final Identifier dimension;
	public final BlockPos core;

	public RBMKJumpPayload(Identifier dimension,BlockPos core) {
		this.dimension = dimension;
		// An immutable copy keeps the stored position fixed even if a mutable one was passed.
		this.core = core.immutable();
	}

	private static RBMKJumpPayload decode(ByteBuf input) {
		// Reads the string, then the long, in toBytes order; a malformed dimension id throws
		// during decode, and unlike the jet no value checks apply.
		return new RBMKJumpPayload(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(input)),BlockPos.of(input.readLong()));
	}
	public static void handle(RBMKJumpPayload payload,PayloadHandlerContext context) { RBMKJumpEffects.body(payload); }
	@Override public void toBytes(ByteBuf output) {
		ByteBufCodecs.STRING_UTF8.encode(output,dimension.toString());
		output.writeLong(core.asLong());
	}
	@Override public CustomPacketPayload.Type<RBMKJumpPayload> type() { return TYPE; }
}
