package com.cytavo.items.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.hbm.items.weapon.sedna.GunBaseNTItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The AM rifle: a primary press charges it, the shot comes eleven ticks later as a beam; with the refractor it locks on. */
class AMRifleTest {
	/** Shooter at the band's x, facing south (+z), and a target the given blocks ahead and aside; the ground under them is loaded. */
	private static ServerPlayer[] range(ServerLevel level, int x, String name, double aside) {
		for (int z = -1; z <= 14; z++) level.setBlock(new BlockPos(x, 99, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer shooter = ItemTests.holding(level, name + "_shooter", new BlockPos(x, 100, 0), new ItemStack(CursedItems.GUN_CYTAVO_AMRIFLE.get()));
		ServerPlayer target = ItemTests.player(level, name + "_target", new BlockPos(x, 100, 12));
		target.setPos(target.getX() + aside, target.getY(), target.getZ());
		return new ServerPlayer[] {shooter, target};
	}

	private static void ticks(MinecraftServer server, int count) {
		for (int tick = 0; tick < count; tick++) server.tickServer(() -> true);
	}

	@Test
	void chargedShotBeamsDownWhatItIsAimedAt() {
		MinecraftServer server = TestServer.get();
		ServerPlayer[] players = range(server.overworld(), 50140, "amrifle", 0);
		ServerPlayer shooter = players[0];
		ItemStack rifle = shooter.getMainHandItem();
		try {
			ticks(server, 1);
			AMRifleItem item = (AMRifleItem) rifle.getItem();
			item.pressPrimary(rifle, shooter, 0);
			assertEquals(1, AMRifleContent.state(rifle).phase());
			ticks(server, 11);
			assertEquals(1, AMRifleContent.state(rifle).phase());
			assertEquals(20F, players[1].getHealth());
			ticks(server, 1);
			assertEquals(2, AMRifleContent.state(rifle).phase());
			assertTrue(players[1].isDeadOrDying());
			assertEquals(CursedItems.AM_RIFLE_BULLET.wear, GunBaseNTItem.getWear(rifle, 0));
			// fired, the fan spins up while the rifle cools down; it takes no new charge meanwhile
			ticks(server, 20);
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
		MinecraftServer server = TestServer.get();
		ServerPlayer[] players = range(server.overworld(), 50150, "amlock", 2.0);
		ServerPlayer shooter = players[0];
		ItemStack rifle = shooter.getMainHandItem();
		try {
			// without the refractor nothing is targeted
			ticks(server, 3);
			assertEquals(-1, AMRifleTicks.lock(rifle).targetId());
			CustomData.update(DataComponents.CUSTOM_DATA, rifle, tag -> tag.putIntArray("mods_0", new int[] {201}));
			ticks(server, 31);
			assertEquals(players[1].getId(), AMRifleTicks.lock(rifle).targetId());
			assertFalse(AMRifleTicks.lock(rifle).locked());
			ticks(server, 1);
			assertTrue(AMRifleTicks.lock(rifle).locked());
			// the target stands two blocks aside of the line of sight, yet the locked beam finds it (at half damage)
			((AMRifleItem) rifle.getItem()).pressPrimary(rifle, shooter, 0);
			ticks(server, 12);
			assertEquals(2, AMRifleContent.state(rifle).phase());
			assertTrue(players[1].getHealth() <= 0F);
		} finally {
			players[0].discard();
			players[1].discard();
		}
	}
}
