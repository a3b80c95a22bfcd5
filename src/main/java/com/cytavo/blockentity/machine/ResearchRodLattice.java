/*
 * Sums the flux a rod slot takes in from other slots laid out in rows of five, with each
 * neighbouring stack's value coming from the receiving fuel item. Slots in the same column count
 * with a weight that halves for each extra row of distance. Extra slots chosen by the slot's
 * column then add full or half weight on top.
 */
package com.cytavo.blockentity.machine;

import com.cytavo.items.machine.CytavoFuelItem;

import net.minecraft.world.Container;

/** Flux a rod slot receives from the other rods in the lattice. */
public final class ResearchRodLattice {
	private ResearchRodLattice() {
	}

	/**
	 * The result is the plain weighted sum of receiver.flux over neighbouring stacks. The
	 * receiver's own slot is never read, since every offset is at least one.
	 */
	public static double incoming(Container inventory, int slot, CytavoFuelItem receiver) {
		double incoming = 0.0;
		// Walks upward in steps of five with weight 1/2^(distance-1), so distances 1, 2 and 3
		// count in full, at half and at a quarter. From slot 11 this reads slot 6 in full and slot
		// 1 at half.
		for (int distance = 1, row = slot - distance * 5; row >= 0; row = slot - ++distance * 5)
			incoming += receiver.flux(inventory.getItem(row)) / Math.pow(2, distance - 1.0);
		// The same walk runs downward and stops before slot 12. From slot 1 it reads slot 6 in
		// full and slot 11 at half.
		for (int distance = 1, row = slot + distance * 5; row < 12; row = slot + ++distance * 5)
			incoming += receiver.flux(inventory.getItem(row)) / Math.pow(2, distance - 1.0);
		// floorMod gives a column of 0 to 4, so one of the five arms always runs. Offsets of one
		// count in full and offsets of two or three count half.
		switch (Math.floorMod(slot, 5)) {
			case 0 -> {
				incoming += receiver.flux(inventory.getItem(slot + 1));
				// The slot < 10 and slot > 4 guards keep reads inside slots 0 to 11. Slot 0 reads
				// 1, 2 and 3, while slot 10 reads 11, 8 and 7.
				if (slot < 10) {
					incoming += receiver.flux(inventory.getItem(slot + 2)) / 2.0;
					incoming += receiver.flux(inventory.getItem(slot + 3)) / 2.0;
				}
				if (slot > 4) {
					incoming += receiver.flux(inventory.getItem(slot - 2)) / 2.0;
					incoming += receiver.flux(inventory.getItem(slot - 3)) / 2.0;
				}
			}
			case 1 -> {
				incoming += receiver.flux(inventory.getItem(slot - 1));
				if (slot < 10) {
					incoming += receiver.flux(inventory.getItem(slot + 2)) / 2.0;
					incoming += receiver.flux(inventory.getItem(slot + 3)) / 2.0;
				}
				if (slot > 4) {
					incoming += receiver.flux(inventory.getItem(slot - 2)) / 2.0;
					incoming += receiver.flux(inventory.getItem(slot - 3)) / 2.0;
				}
			}
			// From slot 7 this arm reads slot 8 in full, then slots 9, 5 and 10 at half.
			case 2 -> {
				incoming += receiver.flux(inventory.getItem(slot + 1))
						+ receiver.flux(inventory.getItem(slot + 2)) / 2.0;
				incoming += receiver.flux(inventory.getItem(slot - 2)) / 2.0;
				incoming += receiver.flux(inventory.getItem(slot + 3)) / 2.0;
			}
			case 3 -> {
				incoming += receiver.flux(inventory.getItem(slot - 1)) + receiver.flux(inventory.getItem(slot + 1));
				incoming += receiver.flux(inventory.getItem(slot - 2)) / 2.0;
				incoming += receiver.flux(inventory.getItem(slot + 2)) / 2.0;
				incoming += receiver.flux(inventory.getItem(slot - 3)) / 2.0;
				incoming += receiver.flux(inventory.getItem(slot + 3)) / 2.0;
			}
			// From slot 4 this arm reads slot 3 in full, then slots 2, 1 and 6 at half.
			case 4 -> {
				incoming += receiver.flux(inventory.getItem(slot - 1))
						+ receiver.flux(inventory.getItem(slot - 2)) / 2.0;
				incoming += receiver.flux(inventory.getItem(slot - 3)) / 2.0;
				incoming += receiver.flux(inventory.getItem(slot + 2)) / 2.0;
			}
		}
		return incoming;
	}
}
