/*
 * Checks the U-238m2 nugget's fuse. A stack whose "timer" custom data is one tick short of
 * FUSE_TICKS goes off on the next server tick, whether it lies on the ground or in a player's
 * inventory. The stack disappears and one NukeExplosionMK5Entity and one NukeTorexEntity appear
 * nearby. The blast radius comes from the stack count through radiusForCount.
 */
package com.cytavo.items.special;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The U-238m2 nugget goes off when its fuse runs out: an MK5 blast sized by the stack, with a cloud. */
class UnstableNuggetTest {
	/**
	 * The elapsed fuse is stored under "timer" in CUSTOM_DATA. Passing FUSE_TICKS - 1 leaves
	 * exactly one tick before it goes off.
	 */
	private static ItemStack nuggets(int count, int elapsed) {
		ItemStack stack = new ItemStack(CursedItems.NUGGET_U238M2.get(), count);
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("timer", elapsed));
		return stack;
	}

	@Test
	void droppedNuggetsExpireIntoABlastSizedByTheirCount() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		ItemEntity drop = new ItemEntity(level, 50100.5, 100, 0.5, nuggets(8, CursedUnstableNugget.FUSE_TICKS - 1));
		level.addFreshEntity(drop);
		// A 20-block box around the drop, used both to find the spawned entities and to clear them
		// afterwards.
		AABB around = new AABB(50090, 90, -10, 50110, 110, 10);
		try {
			server.tickServer(() -> true);
			assertTrue(drop.isRemoved());
			List<NukeExplosionMK5Entity> blasts = level.getEntitiesOfClass(NukeExplosionMK5Entity.class, around, blast -> true);
			assertEquals(1, blasts.size());
			// Eight nuggets give 120, the one-nugget radius of 60 times the cube root of 8, which
			// is 2.
			assertEquals(120, blasts.getFirst().getRadius());
			assertEquals(1, level.getEntitiesOfClass(NukeTorexEntity.class, around, cloud -> true).size());
		} finally {
			// Discards everything but players in the box so blast and cloud entities do not keep
			// running into later tests.
			level.getEntitiesOfClass(Entity.class, around, entity -> !(entity instanceof ServerPlayer)).forEach(Entity::discard);
		}
	}

	@Test
	void aCarriedNuggetGoesOffOnItsCarrierAndTheRadiusGrowsWithTheCubeRoot() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		ServerPlayer player = ItemTests.player(level, "nugget_carrier", new BlockPos(50120, 100, 0));
		AABB around = new AABB(50110, 90, -10, 50130, 110, 10);
		try {
			player.getInventory().setItem(4, nuggets(1, CursedUnstableNugget.FUSE_TICKS - 1));
			server.tickServer(() -> true);
			assertTrue(player.getInventory().getItem(4).isEmpty());
			// A single nugget gives the base radius of 60.
			assertEquals(60, level.getEntitiesOfClass(NukeExplosionMK5Entity.class, around, blast -> true).getFirst().getRadius());
			// A count of 0 still yields 60. For 2, 60 times 1.26 is about 75.6, which comes out as
			// 76; for 27, 60 times 3 gives 180.
			assertEquals(60, CursedUnstableNugget.radiusForCount(0));
			assertEquals(76, CursedUnstableNugget.radiusForCount(2));
			assertEquals(180, CursedUnstableNugget.radiusForCount(27));
		} finally {
			level.getEntitiesOfClass(Entity.class, around, entity -> !(entity instanceof ServerPlayer)).forEach(Entity::discard);
			player.discard();
		}
	}
}
