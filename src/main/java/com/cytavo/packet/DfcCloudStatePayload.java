/*
 * Sends a FolkvangrCloud entity's scale, tick rate, finish ticks and two flags from the server to
 * clients, so the client copy of the entity matches the server. update broadcasts to every player
 * tracking the entity, and sendInitial sends to one player. Both read the values straight off the
 * entity through its FolkvangrCloud accessors. On arrival the values are decoded and checked by
 * the same constructor the sender uses. They are then applied on the main thread to the client
 * entity whose id and UUID both match.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.entity.effect.FolkvangrCloud;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class DfcCloudStatePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<DfcCloudStatePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:dfc_cloud_state"));
	public static final StreamCodec<ByteBuf,DfcCloudStatePayload> STREAM_CODEC = streamCodec(in -> decode(in));
	private final int entityId,finishTicks;
	private final UUID entityUuid;
	private final float scale,rate;
	private final boolean finished,anti;
	/**
	 * The entity passed in must implement FolkvangrCloud, or the casts throw ClassCastException
	 * before anything is sent.
	 */
	private DfcCloudStatePayload(Entity body) {
		this(
				body.getId(),body.getUUID(),
				((FolkvangrCloud)body).dfc$scale(),((FolkvangrCloud)body).dfc$tickrate(),((FolkvangrCloud)body).dfc$finishTicks(),((FolkvangrCloud)body).dfc$finished(),((FolkvangrCloud)body).dfc$antischrab()
		);
	}
	private DfcCloudStatePayload(int entityId,UUID entityUuid,float scale,float rate,int finishTicks,boolean finished,boolean anti) {
		// Rejects a negative id or finish count, a scale that is negative or not finite, and a
		// rate that is zero, negative or not finite. decode also builds through here, so bad wire
		// data throws instead of reaching the entity; a rate of 0, for example, always throws.
		if (entityId<0||!Float.isFinite(scale)||scale<0||!Float.isFinite(rate)||rate<=0||finishTicks<0) throw new IllegalArgumentException("Invalid DFC cloud state");
		this.entityId = entityId;
		this.entityUuid = entityUuid;
		this.scale = scale;
		this.rate = rate;
		this.finishTicks = finishTicks;
		this.finished = finished;
		this.anti = anti;
	}
	public static void register() { Network.clientbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,DfcCloudStatePayload::handle,PayloadHandlerThread.MAIN)); }
	public static void update(Entity body) { PacketWire.sendToAllTracking(new DfcCloudStatePayload(body),body); }
	public static void sendInitial(Entity body,ServerPlayer target) { PacketWire.sendTo(new DfcCloudStatePayload(body),target); }
	private static DfcCloudStatePayload decode(ByteBuf in) {
		int id = in.readInt();
		// The UUID travels as two longs, most significant first, in the same order toBytes writes
		// them.
		UUID uuid = new UUID(in.readLong(),in.readLong());
		float scale = in.readFloat();
		float rate = in.readFloat();
		int ticks = in.readInt();
		int flags = in.readUnsignedByte();
		// Only bit 0 (finished) and bit 1 (anti) are defined. A byte of 3 sets both, while 4 or
		// any higher bit fails decoding.
		if ((flags&~3)!=0) throw new IllegalArgumentException("Unknown DFC cloud flags");
		return new DfcCloudStatePayload(id,uuid,scale,rate,ticks,(flags&1)!=0,(flags&2)!=0);
	}
	private static void handle(DfcCloudStatePayload payload,PayloadHandlerContext context) {
		Player player = context.playerOrNull();
		// Without a local player there is no level in which to look up the entity.
		if (player==null) return;
		Entity body = player.level().getEntity(payload.entityId);
		// The id is trusted only together with the UUID, so nothing is applied when the id is
		// unknown or resolves to a different entity than the one that was sent.
		if (body==null||!body.getUUID().equals(payload.entityUuid)) return;
		((FolkvangrCloud)body).dfc$applyState(payload.scale,payload.rate,payload.finishTicks,payload.finished,payload.anti);
	}
	public void toBytes(ByteBuf out) {
		out.writeInt(entityId);
		out.writeLong(entityUuid.getMostSignificantBits());
		out.writeLong(entityUuid.getLeastSignificantBits());
		out.writeFloat(scale);
		out.writeFloat(rate);
		out.writeInt(finishTicks);
		// Packs both booleans into one byte; for example, finished false with anti true writes 2.
		out.writeByte((finished?1:0)|(anti?2:0));
	}
	@Override public Type<DfcCloudStatePayload> type() { return TYPE; }
}
