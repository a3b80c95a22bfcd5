/*
 * Tells every client tracking an elevator cabin which button was pressed, identified by its kind
 * and floor. send snapshots the cabin's network id and UUID together with the button. toBytes and
 * decode keep the same field order. handle passes the decoded payload to CLIENT, which client code
 * has to replace before any such packet arrives because the default throws.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.blockentity.machine.elevator.ElevatorButton;
import com.cytavo.entity.logic.ElevatorCabinEntity;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ElevatorButtonFeedbackPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<ElevatorButtonFeedbackPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:elevator_button_feedback"));
	public static final StreamCodec<ByteBuf, ElevatorButtonFeedbackPayload> STREAM_CODEC = streamCodec(ElevatorButtonFeedbackPayload::decode);
	/**
	 * Replaceable client-side hook; the default throws IllegalStateException, so a packet that
	 * arrives before a handler is installed fails loudly instead of being ignored.
	 */
	public static BiConsumer<ElevatorButtonFeedbackPayload, PayloadHandlerContext> CLIENT = (payload, context) -> {
		throw new IllegalStateException("Elevator button feedback client handler is not installed");
	};

	public final int entity;
	public final UUID owner;
	public final ElevatorButton.Kind kind;
	public final int floor;

	private ElevatorButtonFeedbackPayload(int entity, UUID owner, ElevatorButton.Kind kind, int floor) {
		this.entity = entity;
		this.owner = owner;
		this.kind = kind;
		this.floor = floor;
	}

	private static ElevatorButtonFeedbackPayload decode(ByteBuf input) {
		var entity = input.readInt();
		// The UUID is rebuilt from its most significant half and then its least significant half,
		// the order toBytes writes them.
		var owner = new UUID(input.readLong(), input.readLong());
		// The kind travels as its ordinal in one unsigned byte; e.g. if Kind had three constants,
		// a byte of 3 would be rejected here instead of indexing past values().
		int kind = input.readUnsignedByte();
		if (kind >= ElevatorButton.Kind.values().length)
			throw new IllegalArgumentException("Invalid elevator feedback kind");
		return new ElevatorButtonFeedbackPayload(entity, owner, ElevatorButton.Kind.values()[kind], input.readInt());
	}

	public static void send(ElevatorCabinEntity cabin, ElevatorButton button) {
		PacketWire.sendToAllTracking(new ElevatorButtonFeedbackPayload(cabin.getId(), cabin.getUUID(), button.kind(), button.floor()), cabin);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(entity);
		output.writeLong(owner.getMostSignificantBits());
		output.writeLong(owner.getLeastSignificantBits());
		// writeByte keeps only the low eight bits of the ordinal, which matches readUnsignedByte
		// in decode.
		output.writeByte(kind.ordinal());
		output.writeInt(floor);
	}

	public static void handle(ElevatorButtonFeedbackPayload payload, PayloadHandlerContext context) {
		CLIENT.accept(payload, context);
	}

	@Override
	public CustomPacketPayload.Type<ElevatorButtonFeedbackPayload> type() {
		return TYPE;
	}
}
