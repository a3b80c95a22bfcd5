/*
 * Places 24 fuel slots on a staggered grid and sums the flux each slot receives from the fuel
 * around it. Slots come in groups of seven: 0 to 2 form one line and 3 to 6 the next, shifted half
 * a cell. slotX and slotY turn an index into pixels, and incoming uses the same index arithmetic
 * to find neighbours.
 */
package com.cytavo.blockentity.machine;

import com.cytavo.items.machine.CytavoFuelItem;

import net.minecraft.world.Container;

/** Hexagonal adjacent-slot layout of the 24 fuel channels. */
public final class ZirnoxFuelLayout {
	public static final int FUEL_SLOTS = 24;

	private ZirnoxFuelLayout() { }

	private static void check(int slot) {
		if (slot < 0 || slot >= FUEL_SLOTS) throw new IndexOutOfBoundsException(slot);
	}

	public static int slotX(int slot) {
		check(slot);
		int row = slot % 7;
		// Columns 0 to 2 land at 67, 99 and 131; columns 3 to 6 start one cell further left, e.g.
		// slot 3 gives 67 + (6 - 7) * 16 = 51.
		return 67 + (row * 2 - (row >= 3 ? 7 : 0)) * 16;
	}

	public static int slotY(int slot) {
		check(slot);
		// Each group of seven spans two lines, 16 pixels apart; slot 3 gives y 36 and slot 7 gives
		// 52.
		return 20 + ((slot / 7) * 2 + ((slot % 7) >= 3 ? 1 : 0)) * 16;
	}

	/** Weighted sum of adjacent fuel flux. */
	public static double incoming(Container inventory, int slot, CytavoFuelItem receiver) {
		check(slot);
		double total = 0;
		// Steps of seven reach the same column in other groups, and the weight halves per step:
		// the nearest counts 1, the next 0.5.
		for (int i = 1; slot - i * 7 >= 0; i++)
			total += receiver.flux(inventory.getItem(slot - i * 7), true) / Math.pow(2.0, i - 1);
		for (int i = 1; slot + i * 7 < FUEL_SLOTS; i++)
			total += receiver.flux(inventory.getItem(slot + i * 7), true) / Math.pow(2.0, i - 1);
		int column = slot % 7;
		int rowStart = (slot / 7) * 7;
		// Line neighbours stay within the slot's own line (0 to 2 or 3 to 6 of its group), clamped
		// to 23 in the short last group.
		int lower = rowStart + (column <= 2 ? 0 : 3);
		int upper = Math.min(FUEL_SLOTS - 1, rowStart + (column <= 2 ? 2 : 6));
		for (int i = 1; slot - i >= lower; i++)
			total += receiver.flux(inventory.getItem(slot - i), true) / Math.pow(2.0, i - 1);
		for (int i = 1; slot + i <= upper; i++)
			total += receiver.flux(inventory.getItem(slot + i), true) / Math.pow(2.0, i - 1);
		// Diagonals between lines sit at offsets 3 and 4 with half weight; columns 3 and 6 skip
		// the offsets that would reach the far end of a line.
		if (column != 3) {
			if (slot - 4 >= 0) total += receiver.flux(inventory.getItem(slot - 4), true) / 2.0;
			if (slot + 3 < FUEL_SLOTS) total += receiver.flux(inventory.getItem(slot + 3), true) / 2.0;
		}
		if (column != 6) {
			if (slot - 3 >= 0) total += receiver.flux(inventory.getItem(slot - 3), true) / 2.0;
			if (slot + 4 < FUEL_SLOTS) total += receiver.flux(inventory.getItem(slot + 4), true) / 2.0;
		}
		return total;
	}
}
