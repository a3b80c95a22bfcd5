/*
 * Sends one edit of an elevator cabin's button layout from the cabin menu to the server. Each
 * Action record is encoded as a one-byte tag from 0 to 5 followed by its fields, and decode
 * rebuilds the matching record. handle checks the sender, the open menu, the cabin's UUID and its
 * configuration revision before calling apply. apply changes the cabin's button list, calls
 * buttonsChanged, and reports whether the edit was accepted.
 */
package com.cytavo.packet;

import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.threading.ThreadedPayload;
import com.cytavo.blockentity.machine.elevator.ElevatorButton;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.inventory.container.ElevatorCabinMenu;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ElevatorCabinActionPayload extends ThreadedPayload {

	/**
	 * A closed set of edits; the switches in apply and toBytes cover every permitted record
	 * without a default branch.
	 */
	public sealed interface Action permits Move, Add, Remove, Floor, Display, Label {}
	public record Move(int index, int x, int y) implements Action {}
	public record Add(ElevatorButton.Kind kind) implements Action {}
	public record Remove(int index) implements Action {}
	public record Floor(int index, int floor) implements Action {}
	public record Display(int index, String text) implements Action {}
	public record Label(int index, String text) implements Action {}

	public static final CustomPacketPayload.Type<ElevatorCabinActionPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:elevator_cabin_action"));

	public static final StreamCodec<ByteBuf, ElevatorCabinActionPayload> STREAM_CODEC = streamCodec(ElevatorCabinActionPayload::decode);

	private final int menu;
	private final UUID owner;
	/**
	 * Compared against the cabin's configurationRevision in handle; on a mismatch the edit is
	 * dropped.
	 */
	private final long revision;
	private final Action action;

	public ElevatorCabinActionPayload(int menu, UUID owner, long revision, Action action) {
		this.menu = menu;
		this.owner = owner;
		this.revision = revision;
		this.action = action;
	}

	private static ElevatorCabinActionPayload decode(ByteBuf input) {
		int menu = input.readInt();
		var owner = new UUID(input.readLong(), input.readLong());
		long revision = input.readLong();
		Action action;
		switch (input.readUnsignedByte()) {
			// Coordinates arrive as signed bytes, so decoded Move values always lie within
			// -128..127.
			case 0 -> action = new Move(input.readInt(), input.readByte(), input.readByte());
			case 1 -> {
				int kind = input.readUnsignedByte();
				if (kind >= ElevatorButton.Kind.values().length)
					throw new IllegalArgumentException("Invalid elevator button kind");
				action = new Add(ElevatorButton.Kind.values()[kind]);
			}
			case 2 -> action = new Remove(input.readInt());
			case 3 -> action = new Floor(input.readInt(), input.readInt());
			case 4 -> action = new Display(input.readInt(), ByteBufCodecs.STRING_UTF8.decode(input));
			case 5 -> action = new Label(input.readInt(), ByteBufCodecs.STRING_UTF8.decode(input));
			default -> throw new IllegalArgumentException("Invalid elevator cabin action");
		}
		return new ElevatorCabinActionPayload(menu, owner, revision, action);
	}

	public static void handle(ElevatorCabinActionPayload payload, PayloadHandlerContext context) {
		if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()
			|| !(player.containerMenu instanceof ElevatorCabinMenu menu)
			|| menu.containerId != payload.menu
			|| !menu.stillValid(player))
			return;
		var cabin = menu.cabin();
		// Rejecting a different UUID or revision discards edits made against another layout, where
		// the indexes may point at different buttons.
		if (!cabin.getUUID().equals(payload.owner) || cabin.configurationRevision() != payload.revision)
			return;
		apply(cabin, payload.action);
	}

	/**
	 * Public and usable without a packet. Returns false and leaves the cabin unchanged when the
	 * index is out of range, when a Move coordinate does not fit in a byte, or when a Floor,
	 * Display or Label edit targets a button that is not FLOOR. Add needs no index and always
	 * appends.
	 */
	public static boolean apply(ElevatorCabinEntity cabin, Action action) {
		var buttons = cabin.buttons();
		if (action instanceof Add add) {
			buttons.add(ElevatorButton.added(add.kind));
			cabin.buttonsChanged();
			return true;
		}
		int index = switch (action) {
			case Move move -> move.index;
			case Remove remove -> remove.index;
			case Floor floor -> floor.index;
			case Display display -> display.index;
			case Label label -> label.index;
			// Unreachable, because Add returned above; the case exists only to make the switch
			// exhaustive.
			case Add ignored -> throw new AssertionError();
		};
		if (index < 0 || index >= buttons.size())
			return false;
		ElevatorButton button = buttons.get(index);
		switch (action) {
			case Move move -> {
				// Decoded packets cannot fail this check, but a direct caller of apply passing
				// ints can; e.g. x = 200 returns false with no change.
				if (move.x < Byte.MIN_VALUE || move.x > Byte.MAX_VALUE || move.y < Byte.MIN_VALUE || move.y > Byte.MAX_VALUE)
					return false;
				buttons.set(index, button.moved(move.x, move.y));
			}
			// Removing a button shifts every later button down one index, so later actions must
			// use the new positions.
			case Remove ignored -> buttons.remove(index);
			case Floor floor -> {
				if (button.kind() != ElevatorButton.Kind.FLOOR)
					return false;
				buttons.set(index, button.withFloor(floor.floor));
			}
			case Display display -> {
				if (button.kind() != ElevatorButton.Kind.FLOOR)
					return false;
				// Display sets text on the cabin for the button's floor rather than changing the
				// button itself, so it returns before buttonsChanged.
				cabin.display(button.floor(), display.text);
				return true;
			}
			case Label label -> {
				if (button.kind() != ElevatorButton.Kind.FLOOR)
					return false;
				buttons.set(index, button.withLabel(label.text));
			}
			case Add ignored -> throw new AssertionError();
		}
		cabin.buttonsChanged();
		return true;
	}

	@Override
	public void toBytes(ByteBuf output) {
		output.writeInt(menu);
		output.writeLong(owner.getMostSignificantBits());
		output.writeLong(owner.getLeastSignificantBits());
		output.writeLong(revision);
		// Tag values must stay aligned with the case numbers in decode.
		switch (action) {
			case Move move -> {
				output.writeByte(0);
				output.writeInt(move.index);
				// writeByte keeps only the low eight bits, so x and y arrive unchanged only when
				// they are within byte range.
				output.writeByte(move.x);
				output.writeByte(move.y);
			}
			case Add add -> {
				output.writeByte(1);
				output.writeByte(add.kind.ordinal());
			}
			case Remove remove -> {
				output.writeByte(2);
				output.writeInt(remove.index);
			}
			case Floor floor -> {
				output.writeByte(3);
				output.writeInt(floor.index);
				output.writeInt(floor.floor);
			}
			case Display display -> {
				output.writeByte(4);
				output.writeInt(display.index);
				ByteBufCodecs.STRING_UTF8.encode(output, display.text);
			}
			case Label label -> {
				output.writeByte(5);
				output.writeInt(label.index);
				ByteBufCodecs.STRING_UTF8.encode(output, label.text);
			}
		}
	}

	@Override
	public CustomPacketPayload.Type<ElevatorCabinActionPayload> type() {
		return TYPE;
	}
}
