/*
 * Tests the meltdown pill across its cooldown. Eaten with no cooldown running, it zeroes
 * radiation, applies mutation for MUTATION_TICKS and stores a COOLDOWN_TICKS state under DATA.
 * That state counts down by one per server tick while overdose is applied. A second pill inside
 * that window kills and gibs the eater. The eat helper feeds each pill through the item's own use,
 * so both tests go through the same path.
 */
package com.cytavo.items.food;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.cytavo.potion.CursedEffects;
import com.hbm.extprop.LivingHazards;
import com.hbm.extprop.ModEntityData;
import com.hbm.items.weapon.sedna.factory.ConfettiUtil;
import com.hbm.packet.PacketWire;
import com.hbm.potion.HbmPotion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The meltdown pill: eaten off cooldown it mutates and clears radiation; on cooldown it is an overdose. */
class MeltdownPillTest {
	/** Starts eating a pill from the main hand and ticks the server until it is eaten (0.5 s). */
	private static void eat(ServerPlayer player) {
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CursedItems.PILL_MELTDOWN.get()));
		// CONSUME shows that eating has started; the pill is used up only when the use ticks run
		// out.
		assertEquals(InteractionResult.CONSUME, player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
		tick(10);
		// An empty hand proves the pill was actually eaten and not just started.
		assertTrue(player.getMainHandItem().isEmpty());
	}

	@Test
	void pillClearsRadiationThenOverdoses() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		ServerPlayer player = ItemTests.player(level, "pill_eater", new BlockPos(50010, 100, 0));
		try {
			LivingHazards.setRadiation(player, 800);
			eat(player);
			assertEquals(0, LivingHazards.radiation(player));
			assertEquals(CursedMeltdownPills.MUTATION_TICKS, player.getEffect(HbmPotion.mutation()).getDuration());
			assertEquals(CursedMeltdownPills.COOLDOWN_TICKS, ModEntityData.getOrNull(player, CursedMeltdownPills.DATA).remaining());
			// One tick lowers the remaining count by one and puts overdose on the player.
			server.tickServer(() -> true);
			assertEquals(CursedMeltdownPills.COOLDOWN_TICKS - 1, ModEntityData.getOrNull(player, CursedMeltdownPills.DATA).remaining());
			assertTrue(player.hasEffect(CursedEffects.overdose()));
			// a second pill while the cooldown runs kills and gibs the eater
			int sent = PacketWire.sent().size();
			eat(player);
			assertTrue(player.isDeadOrDying());
			assertTrue(PacketWire.sent().subList(sent, PacketWire.sent().size()).stream()
					.anyMatch(s -> s.payload() instanceof ConfettiUtil.Burst burst && burst.kind().equals("gib") && burst.entityId() == player.getId()));
		} finally {
			player.discard();
		}
	}

	@Test
	void cooldownRunsOutWithTheOverdoseAndThePillWorksAgain() {
		MinecraftServer server = TestServer.get();
		ServerPlayer player = ItemTests.player(server.overworld(), "pill_waiter", new BlockPos(50012, 100, 0));
		try {
			// Starting the state at 3 keeps the countdown short: three ticks take it to 0.
			ModEntityData.set(player, CursedMeltdownPills.DATA, new CursedMeltdownPills.State(3));
			server.tickServer(() -> true);
			assertTrue(player.hasEffect(CursedEffects.overdose()));
			server.tickServer(() -> true);
			server.tickServer(() -> true);
			assertEquals(0, ModEntityData.getOrNull(player, CursedMeltdownPills.DATA).remaining());
			// The overdose ends in the same tick that the count reaches 0.
			assertFalse(player.hasEffect(CursedEffects.overdose()));
			// the state stays at 0 from then on, and a pill is a cure again
			server.tickServer(() -> true);
			assertEquals(0, ModEntityData.getOrNull(player, CursedMeltdownPills.DATA).remaining());
			LivingHazards.setRadiation(player, 50);
			// This time 50 radiation is cleared without the overdose death seen in the first test.
			eat(player);
			assertFalse(player.isDeadOrDying());
			assertEquals(0, LivingHazards.radiation(player));
		} finally {
			player.discard();
		}
	}
}
