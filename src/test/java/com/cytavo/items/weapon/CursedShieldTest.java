/*
 * Checks the addon's shields, each held in the off hand and raised by use before the test. Hits
 * are judged by where the bullet entity behind a damage source stands. The elec shield swallows
 * bullets from ahead, wearing by the square root of their damage, and lets hits from behind
 * through. The Pu-238 shield sets on fire and irradiates whoever hits its holder, but does not
 * stop bullets. Sneaking while blocking with the fissite shield charges a dash that fires on the
 * twentieth tick and then has a cooldown.
 */
package com.cytavo.items.weapon;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.hbm.entity.ModEntities;
import com.hbm.entity.projectile.BulletBaseMK4Entity;
import com.hbm.extprop.LivingHazards;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The addon's shields: blocking ones swallow bullets (elec, mysticite), burn attackers (Pu-238), and dash (fissite, mysticite). */
class CursedShieldTest {
	/**
	 * Using the shield from the off hand is what makes the player start blocking, as checked with
	 * isBlocking.
	 */
	private static ServerPlayer blocking(ServerLevel level, String name, BlockPos feet, ItemStack shield) {
		ServerPlayer player = ItemTests.player(level, name, feet);
		player.setItemInHand(InteractionHand.OFF_HAND, shield);
		shield.getItem().use(level, player, InteractionHand.OFF_HAND);
		return player;
	}

	/**
	 * The MK4 bullet is never spawned. It only serves as the direct entity of a GENERIC damage
	 * source, so its position tells the shield where the hit comes from.
	 */
	private static DamageSource bulletFrom(ServerLevel level, double x, double y, double z) {
		BulletBaseMK4Entity bullet = new BulletBaseMK4Entity(ModEntities.BULLET_MK4.get(), level);
		bullet.setPos(x, y, z);
		return level.damageSources().source(DamageTypes.GENERIC, bullet);
	}

	@Test
	void elecShieldSwallowsBulletsFromAheadAndWears() {
		ServerLevel level = TestServer.get().overworld();
		ItemStack shield = new ItemStack(CursedItems.ELEC_SHIELD.get());
		ServerPlayer player = blocking(level, "shield_elec", new BlockPos(50160, 100, 0), shield);
		try {
			assertTrue(player.isBlocking());
			// facing south: a bullet from ahead is swallowed, costing the square root of its damage
			assertFalse(player.hurtServer(level, bulletFrom(level, player.getX(), 101, player.getZ() + 5), 16F));
			assertEquals(20F, player.getHealth());
			assertEquals(4, shield.getDamageValue());
			// one from behind goes through
			assertTrue(player.hurtServer(level, bulletFrom(level, player.getX(), 101, player.getZ() - 5), 16F));
			assertEquals(4F, player.getHealth(), 1e-4);
		} finally {
			player.discard();
		}
	}

	@Test
	void plutoniumShieldBurnsAndIrradiatesItsAttackerButDoesNotBlockBullets() {
		ServerLevel level = TestServer.get().overworld();
		ServerPlayer player = blocking(level, "shield_pu", new BlockPos(50164, 100, 0), new ItemStack(CursedItems.PU238_SHIELD.get()));
		ServerPlayer attacker = ItemTests.player(level, "shield_pu_attacker", new BlockPos(50164, 100, 2));
		try {
			double before = LivingHazards.radiation(attacker);
			// Only the hitter's side effects are checked, not how much of the 2 damage the holder
			// takes.
			player.hurtServer(level, level.damageSources().playerAttack(attacker), 2F);
			assertTrue(attacker.isOnFire());
			// Each hit adds exactly 10 to the hitter's radiation.
			assertEquals(before + 10, LivingHazards.radiation(attacker), 1e-9);
			// A bullet from ahead still returns true with this shield, so its blocking does not
			// swallow bullets.
			assertTrue(player.hurtServer(level, bulletFrom(level, player.getX(), 101, player.getZ() + 5), 30F));
		} finally {
			player.discard();
			attacker.discard();
		}
	}

	@Test
	void sneakingBehindAFissiteShieldChargesADash() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		ServerPlayer player = blocking(level, "shield_dasher", new BlockPos(50168, 100, 0), new ItemStack(CursedItems.FISSITE_SHIELD.get()));
		try {
			player.setShiftKeyDown(true);
			// Nineteen sneaking ticks build a charge of 19. The twentieth fires the dash: the
			// charge drops to 0, the cooldown reads 59, and the velocity is set from the player's
			// yaw.
			tick(19);
			assertEquals(19, player.cytavo$shieldCharge());
			server.tickServer(() -> true);
			assertEquals(0, player.cytavo$shieldCharge());
			assertEquals(59, player.cytavo$shieldCooldown());
			assertEquals(ShieldDashPhysics.velocity(player.getYRot()), player.getDeltaMovement());
			// no new charge while the cooldown runs; letting go of sneak resets the charge
			server.tickServer(() -> true);
			assertEquals(0, player.cytavo$shieldCharge());
			player.setShiftKeyDown(false);
			// Sixty ticks are enough to run a cooldown of 59 down to 0.
			tick(60);
			assertEquals(0, player.cytavo$shieldCooldown());
			player.setShiftKeyDown(true);
			server.tickServer(() -> true);
			// Once the cooldown is over, one sneaking tick starts the charge again at 1.
			assertEquals(1, player.cytavo$shieldCharge());
		} finally {
			player.discard();
		}
	}
}
