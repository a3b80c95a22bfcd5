/*
 * Drives AMRifleItem on the live server one tick at a time. pressPrimary starts a charge (phase
 * 1), and the shot fires on the twelfth tick afterwards, moving to phase 2 and killing a target
 * twelve blocks ahead. While the fan spins after firing, further presses are ignored. With
 * refractor mod 201 written into "mods_0", AMRifleTicks picks the nearest target and locks on
 * after 32 ticks. The locked beam then hits a target standing two blocks off the line of sight.
 */
package com.cytavo.items.weapon;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.hbm.items.weapon.sedna.GunBaseNTItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The AM rifle: a primary press charges it, the shot comes eleven ticks later as a beam; with the refractor it locks on. */
class AMRifleTest {
	/** Shooter at the given x, facing south (+z), and a target the given blocks ahead and aside; the ground under them is loaded. */
	private static ServerPlayer[] range(ServerLevel level, int x, String name, double aside) {
		// Stone under z -1 to 14 at y 99 gives both players solid ground, which keeps that stretch
		// of chunks loaded.
		for (int z = -1; z <= 14; z++) level.setBlock(new BlockPos(x, 99, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer shooter = ItemTests.holding(level, name + "_shooter", new BlockPos(x, 100, 0), new ItemStack(CursedItems.GUN_CYTAVO_AMRIFLE.get()));
		ServerPlayer target = ItemTests.player(level, name + "_target", new BlockPos(x, 100, 12));
		// aside moves the target along x, sideways to the south-facing shot.
		target.setPos(target.getX() + aside, target.getY(), target.getZ());
		return new ServerPlayer[] {shooter, target};
	}

	@Test
	void chargedShotBeamsDownWhatItIsAimedAt() {
		ServerPlayer[] players = range(TestServer.get().overworld(), 50140, "amrifle", 0);
		ServerPlayer shooter = players[0];
		ItemStack rifle = shooter.getMainHandItem();
		try {
			tick(1);
			AMRifleItem item = (AMRifleItem) rifle.getItem();
			item.pressPrimary(rifle, shooter, 0);
			assertEquals(1, AMRifleContent.state(rifle).phase());
			// Eleven ticks after the press the rifle is still charging and the target still has
			// its full 20 health. The twelfth tick fires.
			tick(11);
			assertEquals(1, AMRifleContent.state(rifle).phase());
			assertEquals(20F, players[1].getHealth());
			tick(1);
			assertEquals(2, AMRifleContent.state(rifle).phase());
			assertTrue(players[1].isDeadOrDying());
			// One shot adds exactly the bullet's wear to configuration 0.
			assertEquals(CursedItems.AM_RIFLE_BULLET.wear, GunBaseNTItem.getWear(rifle, 0));
			// fired, the fan spins up while the rifle cools down; it takes no new charge meanwhile
			tick(20);
			// Twenty ticks after firing the fan value is above 10, and a press made now leaves the
			// phase at 2.
			assertTrue(AMRifleContent.state(rifle).fan() > 10);
			item.pressPrimary(rifle, shooter, 0);
			assertEquals(2, AMRifleContent.state(rifle).phase());
		} finally {
			players[0].discard();
			players[1].discard();
		}
	}

	@Test
	void refractorLocksOnAfterThirtyTwoTicksAndTheBeamFollowsTheLock() {
		ServerPlayer[] players = range(TestServer.get().overworld(), 50150, "amlock", 2.0);
		ServerPlayer shooter = players[0];
		ItemStack rifle = shooter.getMainHandItem();
		try {
			// without the refractor nothing is targeted
			tick(3);
			// A targetId of -1 means no target, which is all there is while no refractor is
			// fitted.
			assertEquals(-1, AMRifleTicks.lock(rifle).targetId());
			// Writing the int array {201} under "mods_0" fits the refractor to configuration 0.
			CustomData.update(DataComponents.CUSTOM_DATA, rifle, tag -> tag.putIntArray("mods_0", new int[] {201}));
			// After 31 ticks with the refractor the target is chosen but not locked; the 32nd tick
			// sets the lock.
			tick(31);
			assertEquals(players[1].getId(), AMRifleTicks.lock(rifle).targetId());
			assertFalse(AMRifleTicks.lock(rifle).locked());
			tick(1);
			assertTrue(AMRifleTicks.lock(rifle).locked());
			// the target stands two blocks aside of the line of sight, yet the locked beam finds it (at half damage)
			((AMRifleItem) rifle.getItem()).pressPrimary(rifle, shooter, 0);
			// Press plus twelve ticks, as in the unlocked test, brings phase 2.
			tick(12);
			assertEquals(2, AMRifleContent.state(rifle).phase());
			assertTrue(players[1].getHealth() <= 0F);
		} finally {
			players[0].discard();
			players[1].discard();
		}
	}
}
