/*
 * Checks a battery pack's stored charge and its bar. A new stack reads 0 and shows the bar. full()
 * reads the whole capacity and hides the bar, and any lower charge shows it again.
 */
package com.cytavo.items.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Battery packs hold momentary times volt, charge at ten times momentary and start empty. */
class BatteryPackTest {
	@Test
	void packsHoldAndShowTheirCharge() {
		TestServer.get();
		CursedBatteryPackItem desh = CursedItems.BATTERY_PACK_BATTERY_DESH.get();
		ItemStack fresh = new ItemStack(desh);
		assertEquals(0, desh.getCharge(fresh));
		assertTrue(desh.isBarVisible(fresh));
		ItemStack full = desh.full();
		// Worked: 175,000 × 18,000 = 3,150,000,000, which is already past the int range.
		assertEquals(175_000L * 18_000L, desh.getCharge(full));
		assertFalse(desh.isBarVisible(full));
		desh.setCharge(full, 1_000L);
		assertTrue(desh.isBarVisible(full));
		// the largest pack's capacity needs the long range
		CursedBatteryPackItem electro = CursedItems.BATTERY_PACK_BATTERY_ELECTRO.get();
		// Worked: 166,666,666,667 × 6,000 = 1,000,000,000,002,000.
		assertEquals(166_666_666_667L * 6_000L, electro.getCharge(electro.full()));
	}
}
