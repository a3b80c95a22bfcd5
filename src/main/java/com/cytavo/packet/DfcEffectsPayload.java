/*
 * Carries one visual effect event from the server to clients and passes it, once decoded, to
 * DfcClientEffects on the main thread. An event has a kind code from 0 to 14 taken from the
 * constants, a position, a colour int, a non-negative amount, three general-purpose doubles and up
 * to 32 extra points. toBytes and decode use the same field order, with each vector written as
 * three doubles. decode ends in the public constructor, so the same checks apply to received data.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.render.DfcClientEffects;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class DfcEffectsPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<DfcEffectsPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:dfc_effect"));
	public static final StreamCodec<ByteBuf,DfcEffectsPayload> STREAM_CODEC = streamCodec(in -> decode(in));
	public static final int ACTIVATE = 0;
	public static final int BLAST = 1;
	public static final int SHOCK = 2;
	public static final int OVERLOAD = 3;
	public static final int MELTDOWN = 4;
	public static final int EXTINGUISH = 5;
	public static final int FINAL_PHASE = 6;
	public static final int PULSER_SHAKE = 7;
	public static final int DETONATION = 8;
	public static final int FOLKVANGR = 9;
	public static final int VACUUM = 10;
	public static final int SHOCK_SHAKE = 11;
	public static final int NUKE = 12;
	public static final int COLLAPSE = 13;
	public static final int CRUCIFIX = 14;
	/**
	 * Every field is final and points is copied with List.copyOf, so later changes to the caller's
	 * list never reach the payload.
	 */
	public final int kind,color,amount;
	public final Vec3 position;
	public final double first,second,third;
	public final List<Vec3> points;
	public DfcEffectsPayload(int kind,Vec3 position,int color,int amount,double first,double second,double third,List<Vec3> points) {
		// The kind must be one of the fifteen constants from ACTIVATE to CRUCIFIX, the amount may
		// not be negative, and at most 32 points are allowed, which also keeps the count within
		// the single byte toBytes writes for it.
		if (kind<ACTIVATE||kind>CRUCIFIX||amount<0||points.size()>32) throw new IllegalArgumentException("Invalid DFC effect envelope");
		this.kind = kind;
		this.position = position;
		this.color = color;
		this.amount = amount;
		this.first = first;
		this.second = second;
		this.third = third;
		this.points = List.copyOf(points);
	}
	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,DfcEffectsPayload::handle,PayloadHandlerThread.MAIN)); }
	private static DfcEffectsPayload decode(ByteBuf in) {
		// The kind takes one unsigned byte; values above 14 pass this read and are refused by the
		// constructor.
		int kind = in.readUnsignedByte();
		Vec3 pos = vec(in);
		int color = in.readInt();
		int amount = in.readInt();
		double first = in.readDouble();
		double second = in.readDouble();
		double third = in.readDouble();
		int len = in.readUnsignedByte();
		// The length is checked before the list is sized or any point is read, so an oversized
		// count fails without consuming the rest of the buffer.
		if (len>32) throw new IllegalArgumentException("DFC shock path exceeds 32 points");
		ArrayList<Vec3> points = new ArrayList<>(len);
		for (int i=0;i<len;++i) points.add(vec(in));
		return new DfcEffectsPayload(kind,pos,color,amount,first,second,third,points);
	}
	/**
	 * Reads x, y and z in that order, matching the writer overload below.
	 */
	private static Vec3 vec(ByteBuf in) { return new Vec3(in.readDouble(),in.readDouble(),in.readDouble()); }
	private static void vec(ByteBuf out,Vec3 value) {
		out.writeDouble(value.x);
		out.writeDouble(value.y);
		out.writeDouble(value.z);
	}
	public static void handle(DfcEffectsPayload payload,PayloadHandlerContext context) { DfcClientEffects.accept(payload); }
	/**
	 * The encoded size is 58 bytes plus 24 per point: 1 for the kind, 24 for the position, 4 each
	 * for colour and amount, 24 for the three doubles and 1 for the count. A full 32-point path
	 * therefore takes 826 bytes.
	 */
	public void toBytes(ByteBuf out) {
		out.writeByte(kind);
		vec(out,position);
		out.writeInt(color);
		out.writeInt(amount);
		out.writeDouble(first);
		out.writeDouble(second);
		out.writeDouble(third);
		out.writeByte(points.size());
		for (Vec3 point : points) vec(out,point);
	}
	@Override public Type<DfcEffectsPayload> type() { return TYPE; }
}
