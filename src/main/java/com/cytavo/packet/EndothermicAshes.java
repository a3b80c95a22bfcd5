/*
 * Sends an entity's network id with a count and a scale to clients near that entity, where
 * EndothermicAshesClient.accept receives the payload. pulverize builds the payload and sends it to
 * players within a range of 100 of the entity's position. register makes the payload clientbound
 * and handled on the main thread. The constructor's range check runs both when sending and when
 * decoding.
 */
package com.cytavo.packet;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.client.EndothermicAshesClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class EndothermicAshes extends ThreadedPayload {

	public static final CustomPacketPayload.Type<EndothermicAshes> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:endothermic_ashes"));

	public static final StreamCodec<ByteBuf, EndothermicAshes> STREAM_CODEC = streamCodec(EndothermicAshes::decode);

	public final int entityId;
	public final int count;
	public final float scale;

	public EndothermicAshes(int entityId, int count, float scale) {
		// Allowed values are a count from 5 to 50 and a finite scale above zero. For example, a
		// count of 4 or a NaN scale throws, both in pulverize and in decode, so a bad incoming
		// packet fails to decode.
		if (count < 5 || count > 50 || !Float.isFinite(scale) || scale <= 0)
			throw new IllegalArgumentException("Invalid endothermic ashes");
		this.entityId = entityId;
		this.count = count;
		this.scale = scale;
	}

	private static EndothermicAshes decode(ByteBuf input) {
		return new EndothermicAshes(input.readInt(), input.readUnsignedByte(), input.readFloat());
	}

	public static void register() {
		Network.clientbound.add(new Network.Registration<>(TYPE, STREAM_CODEC,
				EndothermicAshes::handle, PayloadHandlerThread.MAIN));
	}

	public static void pulverize(ServerLevel level, Entity entity, int count, float scale) {
		PacketWire.sendToAllAround(new EndothermicAshes(entity.getId(), count, scale),
				new TargetPoint(level, entity.getX(), entity.getY(), entity.getZ(), 100));
	}

	public static void handle(EndothermicAshes payload, PayloadHandlerContext context) {
		EndothermicAshesClient.accept(payload);
	}

	@Override
	public void toBytes(ByteBuf output) {
		// The count fits in one unsigned byte because the constructor caps it at 50, which matches
		// readUnsignedByte in decode.
		output.writeInt(entityId).writeByte(count).writeFloat(scale);
	}

	@Override
	public CustomPacketPayload.Type<EndothermicAshes> type() {
		return TYPE;
	}
}
