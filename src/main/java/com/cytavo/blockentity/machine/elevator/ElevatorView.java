/*
 * Immutable snapshot of an elevator's display state: door progress, arrow, floor label, music,
 * power, panel styles, buttons, requested floors and active presses. Faces, walls and buttons are
 * resolved by index or by a packed key.
 */
package com.cytavo.blockentity.machine.elevator;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

public record ElevatorView(
		float innerDoor,
		float outerDoor,
		int arrow,
		String displayFloor,
		int music,
		boolean hasPower,
		@Nullable BlockPos pulleyPosition,
		int exteriorMask,
		@Nullable ElevatorStyle floor,
		@Nullable ElevatorStyle ceiling,
		@Nullable ElevatorStyle front,
		@Nullable ElevatorStyle left,
		@Nullable ElevatorStyle back,
		@Nullable ElevatorStyle right,
		List<ElevatorButton> buttons,
		Set<Integer> requested,
		Map<Long,Integer> presses
) {
	public static final ElevatorView EMPTY = new ElevatorView(0,0,1,"1",-1,false,null,0,
			null,null,null,null,null,null,List.of(),Set.of(),Map.of());

	/**
	 * The collections are copied into immutable ones, so later changes by the caller do not reach
	 * the view; a null element makes the copy throw.
	 */
	public ElevatorView {
		buttons = List.copyOf(buttons);
		requested = Set.copyOf(requested);
		presses = Map.copyOf(presses);
	}

	public @Nullable ElevatorStyle style(int face) {
		return switch (face) {
			case 0 -> floor;
			case 1 -> ceiling;
			case 2 -> front;
			case 3 -> left;
			case 4 -> back;
			case 5 -> right;
			default -> throw new IllegalArgumentException("Invalid elevator style slot " + face);
		};
	}

	public boolean hasExteriorDoor(int wall) {
		if (wall < 0 || wall >= 4) throw new IllegalArgumentException("Invalid elevator wall " + wall);
		// Bit n of exteriorMask marks wall n, so a mask of 5 (binary 101) gives doors on walls 0
		// and 2.
		return (exteriorMask & (1 << wall)) != 0;
	}

	private static long key(ElevatorButton button) {
		// The kind's ordinal fills the high 32 bits, and only FLOOR buttons add their floor number
		// as the unsigned low part, so every other kind collapses to one key per kind.
		return ((long) button.kind().ordinal()) << 32 | (button.kind() == ElevatorButton.Kind.FLOOR ? Integer.toUnsignedLong(button.floor()) : 0L);
	}

	public boolean buttonEnabled(ElevatorButton button) {
		return button.kind() == ElevatorButton.Kind.FLOOR && requested.contains(button.floor());
	}

	/** Press ticks, or -1 when the button is not currently pressed. */
	public int pressedTicks(ElevatorButton button) {
		return presses.getOrDefault(key(button),-1);
	}
}
