/*
 * Tests the fluid bottle, which turns a tank fluid into a drink. The first test drinks through the
 * item's own use and waits out 32 ticks. The second calls CursedFluidBottles.drink directly to see
 * poisoning, retching and contamination. The third checks which fluids can be bottled, how long
 * each takes to drink, and how a bottle's content drains and is stored. Each player stands at its
 * own x position and is discarded in finally.
 */
package com.cytavo.items.food;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.items.ItemTests;
import com.hbm.extprop.LivingHazards;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Drinking a bottle of a tank fluid: heat, poisoning and retching by the fluid's properties. */
class FluidBottleTest {
	@Test
	void drinkingHotWaterScaldsAndPoisons() {
		ServerLevel level = TestServer.get().overworld();
		ItemStack bottle = FluidBottleItem.of(CursedFluids.hotWater());
		ServerPlayer player = ItemTests.holding(level, "bottle_drinker", new BlockPos(50020, 100, 0), bottle);
		try {
			// use only starts drinking; the effects land when the 32 use ticks run out.
			bottle.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
			tick(32);
			assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
			// 90 °C scalds for 1.5, health rating 1 poisons for 7.5 (of which the cooldown lets 6 through)
			assertEquals(12.5F, player.getHealth(), 1e-4);
			assertEquals(150, player.getEffect(MobEffects.POISON).getDuration());
			assertEquals(0, player.getEffect(MobEffects.POISON).getAmplifier());
		} finally {
			player.discard();
		}
	}

	@Test
	void strongPoisonMakesTheDrinkerRetchUnlessItIsFatal() {
		ServerLevel level = TestServer.get().overworld();
		ServerPlayer strong = ItemTests.player(level, "bottle_retcher", new BlockPos(50022, 100, 0));
		ServerPlayer weak = ItemTests.player(level, "bottle_victim", new BlockPos(50024, 100, 0));
		try {
			// health rating 3 poisons for 22.5, cut to 15 by retching for a drinker with more than 15 health
			CursedFluidBottles.drink(level, strong, CursedFluids.oxygenGas());
			// Worked: 20 - 15 = 5.
			assertEquals(5F, strong.getHealth(), 1e-4);
			// The first retch entry reads 10, and 10 ticks later both the entry list and the
			// level's retching set are empty.
			assertEquals(10, strong.cursed$retches().getInt(0));
			assertTrue(level.cytavo$retching().contains(strong));
			assertEquals(19, strong.getEffect(MobEffects.HUNGER).getAmplifier());
			assertEquals(2, strong.getEffect(MobEffects.POISON).getAmplifier());
			tick(10);
			assertTrue(strong.cursed$retches().isEmpty());
			assertFalse(level.cytavo$retching().contains(strong));
			// At exactly 15 health this drinker does not have more than 15, so nothing is cut: it
			// dies and no retching is queued.
			weak.setHealth(15F);
			CursedFluidBottles.drink(level, weak, CursedFluids.oxygenGas());
			assertTrue(weak.isDeadOrDying());
			assertTrue(weak.cursed$retches().isEmpty());
			// radioactive fluids contaminate: 0.5 per mB of a 333 mB bottle
			double before = LivingHazards.radiation(strong);
			CursedFluidBottles.drink(level, strong, CursedFluids.uf6U233());
			assertTrue(LivingHazards.radiation(strong) > before);
		} finally {
			strong.discard();
			weak.discard();
		}
	}

	@Test
	void onlyTaggedLiquidOwnFluidsAreBottledAndABottleDrainsWhole() {
		TestServer.get();
		// Hot water and oil are accepted; plain water, hot air, the UF6 fluid and mercury are
		// refused.
		assertTrue(FluidBottleItem.holds(CursedFluids.hotWater()));
		assertTrue(FluidBottleItem.holds(NTMFluids.OIL));
		assertFalse(FluidBottleItem.holds(NTMFluids.WATER));
		assertFalse(FluidBottleItem.holds(CursedFluids.hotAir()));
		assertFalse(FluidBottleItem.holds(CursedFluids.uf6U233()));
		assertFalse(FluidBottleItem.holds(NTMFluids.MERCURY));
		ItemStack oil = FluidBottleItem.of(NTMFluids.OIL);
		ItemStack coolant = FluidBottleItem.of(CursedFluids.hotWater());
		var item = (FluidBottleItem) oil.getItem();
		// viscous fluids take 96 ticks to drink, others the drink's 32
		assertEquals(96, item.getUseDuration(oil, null));
		assertEquals(32, item.getUseDuration(coolant, null));
		// drain gives 0 when asked for 200 or for another fluid, and the whole CAPACITY when asked
		// for 500, so a bottle never drains in part.
		assertEquals(0, item.drain(oil, NTMFluids.OIL, 200, 0));
		assertEquals(0, item.drain(oil, NTMFluids.WATER, 500, 0));
		assertEquals(FluidBottleItem.CAPACITY, item.drain(oil, NTMFluids.OIL, 500, 0));
		// Setting 1 still reads back as CAPACITY, so a bottle holds all or nothing.
		item.setContent(oil, new FluidStackNTM(NTMFluids.OIL, 1));
		assertEquals(FluidBottleItem.CAPACITY, item.getContent(oil).amount());
		// Setting 0 empties the bottle, and its fluid then reads as EMPTY_CONTENT's type.
		item.setContent(oil, new FluidStackNTM(NTMFluids.OIL, 0));
		assertSame(FluidBottleItem.EMPTY_CONTENT.type(), FluidBottleItem.fluid(oil));
	}
}
