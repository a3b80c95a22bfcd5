/*
 * Carries a jet from server to client as dimension id text, three doubles and an int, then passes
 * it to RBMKJumpEffects.jet on arrival. Every instance, whether built to send or decoded, passes
 * the constructor's checks.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.client.RBMKJumpEffects;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The steam jet of a jumping RBMK: where it starts, in which dimension, and how many ticks it
 * lasts. Registered by CursedRBMKEffects.
 */
public final class RBMKJetPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<RBMKJetPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:rbmk_jet"));
	public static final StreamCodec<ByteBuf,RBMKJetPayload> STREAM_CODEC = streamCodec(RBMKJetPayload::decode);
	public final Identifier dimension;
	public final double x;
	public final double y;
	public final double z;
	public final int lifetime;

	public RBMKJetPayload(Identifier dimension,double x,double y,double z,int lifetime) {
		// Decoding comes through here too, so a bad received jet fails to decode.
		if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || lifetime <= 0)
			throw new IllegalArgumentException("Invalid RBMK jet");
		this.dimension = dimension;
		this.x = x;
		this.y = y;
		this.z = z;
		this.lifetime = lifetime;
	}

	private static RBMKJetPayload decode(ByteBuf input) {
		// Arguments are evaluated left to right, so fields are read in toBytes order; a bad
		// dimension id, a non-finite coordinate or a lifetime of 0 or less makes decode throw.
		return new RBMKJetPayload(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(input)),input.readDouble(),input.readDouble(),input.readDouble(),input.readInt());
	}
	public static void handle(RBMKJetPayload payload,PayloadHandlerContext context) { RBMKJumpEffects.jet(payload); }
	@Override public void toBytes(ByteBuf output) {
		// The dimension travels as its full id text and is parsed back by decode.
		ByteBufCodecs.STRING_UTF8.encode(output,dimension.toString());
		output.writeDouble(x);
		output.writeDouble(y);
		output.writeDouble(z);
		// Lifetime in ticks; the constructor refuses 0 or less.
		output.writeInt(lifetime);
	}
	@Override public CustomPacketPayload.Type<RBMKJetPayload> type() { return TYPE; }
}
