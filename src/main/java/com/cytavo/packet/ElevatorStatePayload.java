/*
 * Snapshots an elevator cabin's button layout, floor displays and pending floor requests, and
 * sends them either to everyone tracking the cabin or to one player. The cabin constructor
 * captures that state together with the cabin's network id, UUID and configuration revision.
 * toBytes writes the fixed fields and then three length-prefixed lists. decode reads them back in
 * the same order, checking each list count and each button kind. handle forwards the result to
 * CLIENT, which client code must install before any state packet arrives.
 */
package com.cytavo.packet;

import com.hbm.packet.PacketWire;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.blockentity.machine.elevator.ElevatorButton;
import com.cytavo.blockentity.machine.elevator.ElevatorCabinData;
import com.cytavo.entity.logic.ElevatorCabinEntity;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ElevatorStatePayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<ElevatorStatePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:elevator_state"));
	public static final StreamCodec<ByteBuf, ElevatorStatePayload> STREAM_CODEC = streamCodec(ElevatorStatePayload::decode);
	/**
	 * The default handler throws, so a missing client installation is reported instead of the
	 * packet being silently dropped.
	 */
	public static BiConsumer<ElevatorStatePayload, PayloadHandlerContext> CLIENT = (payload, context) -> {
		throw new IllegalStateException("Elevator state client handler is not installed");
	};

	public final int entity;
	public final UUID owner;
	/**
	 * This is the revision that ElevatorCabinActionPayload.handle compares against; an edit is
	 * accepted only when it carries this value.
	 */
	public final long revision;
	public final List<ElevatorButton> buttons;
	public final List<ElevatorCabinData.FloorDisplay> displays;
	public final List<Integer> requested;

	public ElevatorStatePayload(ElevatorCabinEntity cabin) {
		this.entity = cabin.getId();
		this.owner = cabin.getUUID();
		this.revision = cabin.configurationRevision();
		this.buttons = List.copyOf(cabin.buttons());
		this.displays = cabin.displayEntries();
		this.requested = List.copyOf(cabin.controller.requests);
	}

	private ElevatorStatePayload(int entity, UUID owner, long revision, List<ElevatorButton> buttons,
			List<ElevatorCabinData.FloorDisplay> displays, List<Integer> requested) {
		this.entity = entity;
		this.owner = owner;
		this.revision = revision;
		// List.copyOf gives unmodifiable lists and rejects null elements, so a decoded payload
		// cannot be altered after construction.
		this.buttons = List.copyOf(buttons);
		this.displays = List.copyOf(displays);
		this.requested = List.copyOf(requested);
	}

	public static void send(ElevatorCabinEntity cabin) {
		PacketWire.sendToAllTracking(new ElevatorStatePayload(cabin), cabin);
	}

	public static void send(ElevatorCabinEntity cabin, ServerPlayer player) {
		PacketWire.sendTo(new ElevatorStatePayload(cabin), player);
	}

	// Rejects counts whose entries could not fit in the remaining bytes
	private static int count(ByteBuf input, int minimumBytes) {
		// minimumBytes is the smallest possible encoding of one entry; e.g. with 40 readable bytes
		// and 8 bytes per button, at most 5 buttons fit, so a count of 6 throws before any list is
		// allocated.
		int count = input.readInt();
		if (count < 0 || count > input.readableBytes() / minimumBytes)
			throw new IllegalArgumentException("Invalid elevator state count " + count);
		return count;
	}

	private static ElevatorStatePayload decode(ByteBuf input) {
		var entity = input.readInt();
		var owner = new UUID(input.readLong(), input.readLong());
		var revision = input.readLong();
		// Eight bytes per button: kind 1, floor 4, x 1, y 1, and at least one byte for the label's
		// length prefix.
		int size = count(input, 8);
		var buttons = new ArrayList<ElevatorButton>(size);
		for (int index = 0; index < size; index++) {
			int kind = input.readUnsignedByte();
			if (kind >= ElevatorButton.Kind.values().length)
				throw new IllegalArgumentException("Invalid elevator button kind");
			int floor = input.readInt();
			// readByte sign-extends, so x and y come back within -128..127.
			int x = input.readByte();
			int y = input.readByte();
			buttons.add(new ElevatorButton(ElevatorButton.Kind.values()[kind], floor,
				ByteBufCodecs.STRING_UTF8.decode(input), x, y));
		}
		// Five bytes per display: the floor int plus at least one byte for the text's length
		// prefix.
		size = count(input, 5);
		var displays = new ArrayList<ElevatorCabinData.FloorDisplay>(size);
		for (int index = 0; index < size; index++)
			displays.add(new ElevatorCabinData.FloorDisplay(input.readInt(), ByteBufCodecs.STRING_UTF8.decode(input)));
		size = count(input, 4);
		var requested = new ArrayList<Integer>(size);
		for (int index = 0; index < size; index++)
			requested.add(input.readInt());
		return new ElevatorStatePayload(entity, owner, revision, buttons, displays, requested);
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(entity);
		output.writeLong(owner.getMostSignificantBits());
		output.writeLong(owner.getLeastSignificantBits());
		output.writeLong(revision);
		output.writeInt(buttons.size());
		for (ElevatorButton button : buttons) {
			// The field order here must match the decode loop: kind, floor, x, y, label.
			output.writeByte(button.kind().ordinal());
			output.writeInt(button.floor());
			output.writeByte(button.x());
			output.writeByte(button.y());
			ByteBufCodecs.STRING_UTF8.encode(output, button.label());
		}
		output.writeInt(displays.size());
		for (var display : displays) {
			output.writeInt(display.floor());
			ByteBufCodecs.STRING_UTF8.encode(output, display.value());
		}
		output.writeInt(requested.size());
		for (int floor : requested)
			output.writeInt(floor);
	}

	public static void handle(ElevatorStatePayload payload, PayloadHandlerContext context) {
		CLIENT.accept(payload, context);
	}

	@Override
	public CustomPacketPayload.Type<ElevatorStatePayload> type() {
		return TYPE;
	}
}
