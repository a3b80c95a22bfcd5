/*
 * Tests the fuel rod's thermal state, which is stored on the stack under THERMAL. The first test
 * heats a fresh rod step by step. It then lets one server tick act on a player carrying a hot rod
 * and a spent one: the player is burned, and the spent rod turns into its product. The second test
 * drives a MOX rod into a latched melt, then checks the decay and unpack thresholds and the limits
 * of tune.
 */
package com.cytavo.items.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Cytavo fuel rods: heated by flux they deplete; carried hot they burn; spent they decay into their product. */
class CytavoFuelTest {
	@Test
	void rodHeatsDepletesBurnsItsCarrierAndDecays() {
		MinecraftServer server = TestServer.get();
		CytavoFuelItem meu = CursedItems.CYTAVO_ROD_MEU235.get();
		ItemStack rod = new ItemStack(meu);
		CytavoFuelState state = CytavoFuelState.FRESH;
		for (int step = 0; step < 50; step++) {
			// Each call advances the rod's stored state by one step with 100 as the incoming value
			// and writes it back, so heat and depletion must both rise every time.
			CytavoFuelState next = meu.heat(rod, 100, 0, 20, 10_000, 0, 1);
			assertTrue(next.heat() > state.heat() && next.depletion() > state.depletion());
			state = next;
		}
		assertEquals(100, state.incoming());
		// The state returned by the last step is the one stored on the stack.
		assertEquals(state, rod.get(CursedDataComponents.THERMAL.get()));
		ServerPlayer player = ItemTests.player(server.overworld(), "rod_carrier", new BlockPos(50080, 100, 0));
		try {
			// At 1600 heat, the carried rod hurts the player and sets it on fire within one tick.
			rod.set(CursedDataComponents.THERMAL.get(), state.withHeat(1600));
			player.getInventory().setItem(3, rod);
			// a spent U-238 rod, carried in slot 5
			ItemStack spent = new ItemStack(CursedItems.CYTAVO_ROD_U238.get());
			// Depletion 4e6 with melting false reaches the U-238 rod's life, so this rod decays on
			// the next tick.
			spent.set(CursedDataComponents.THERMAL.get(), new CytavoFuelState(300, 4e6, false, 90, 0, 0, 0, 0, false));
			player.getInventory().setItem(5, spent);
			server.tickServer(() -> true);
			// Health falls from 20 to 14 within that single tick.
			assertEquals(14F, player.getHealth(), 1e-4);
			assertTrue(player.isOnFire());
			ItemStack product = player.getInventory().getItem(5);
			assertTrue(product.is(CursedItems.CYTAVO_ROD_DEPLETEDURANIUM238.get()));
			assertEquals(0, CytavoFuelItem.data(product).depletion());
		} finally {
			player.discard();
		}
	}

	@Test
	void meltingLatchesFreezesBurnupAndBlocksDecay() {
		TestServer.get();
		CytavoFuelItem mox = CursedItems.CYTAVO_ROD_MOX.get();
		ItemStack rod = new ItemStack(mox);
		rod.set(CursedDataComponents.THERMAL.get(), CytavoFuelState.FRESH.withHeat(3000));
		// steps counts the calls that return not melting before the first call that returns
		// melting.
		int steps = 0;
		while (!mox.heat(rod, 100_000, 0, 20, 10_000, 0, 1).melting()) steps++;
		// the generosity timer gives 90 steps at or above the melting point while the heat is not falling
		assertEquals(89, steps);
		double depletion = CytavoFuelItem.data(rod).depletion();
		mox.heat(rod, 100_000, 0, 20, 10_000, 0, 1);
		// Once the rod is melting, another step leaves depletion unchanged.
		assertEquals(depletion, CytavoFuelItem.data(rod).depletion());
		// a U-238 rod past its life decays only while it is not melting
		CytavoFuelItem u238 = CursedItems.CYTAVO_ROD_U238.get();
		ItemStack spent = new ItemStack(u238);
		spent.set(CursedDataComponents.THERMAL.get(), new CytavoFuelState(300, 4e6, true, 0, 0, 0, 0, 0, false));
		assertTrue(u238.decayProduct(spent).isEmpty());
		// One below the life, and not melting, also gives no product, so depletion must reach 4e6.
		spent.set(CursedDataComponents.THERMAL.get(), new CytavoFuelState(300, 4e6 - 1, false, 90, 0, 0, 0, 0, false));
		assertTrue(u238.decayProduct(spent).isEmpty());
		// unpacking back to the billet only below 5 % burnup
		spent.set(CursedDataComponents.THERMAL.get(), new CytavoFuelState(20, 0.05 * 4e6, false, 90, 0, 0, 0, 0, false));
		assertFalse(u238.canUnpack(spent));
		spent.set(CursedDataComponents.THERMAL.get(), new CytavoFuelState(20, 0.05 * 4e6 - 1, false, 90, 0, 0, 0, 0, false));
		assertTrue(u238.canUnpack(spent));
		// a rod tuned to life 0 lasts for ever: fresh, it never decays
		CytavoFuelPhysics.Spec spec = u238.stats();
		// tune changes the stats of the item itself, so finally restores the original spec for
		// other tests.
		u238.tune(0, spec.emission(), spec.reactivity());
		try {
			assertTrue(u238.decayProduct(new ItemStack(u238)).isEmpty());
		} finally {
			u238.tune(spec.life(), spec.emission(), spec.reactivity());
		}
		// A NaN life and a negative emission are both refused.
		assertThrows(IllegalArgumentException.class, () -> u238.tune(Double.NaN, 1, 1));
		assertThrows(IllegalArgumentException.class, () -> u238.tune(1, -1, 1));
	}
}
