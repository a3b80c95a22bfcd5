/*
 * Tests the arc welder's check for water and the shock it gives while welding beside water. The
 * check looks up to two blocks away at the welder's height or above. It only counts chunk columns
 * that `ChunkPublication` currently holds as readable. The tests demote and promote columns to
 * make water vanish from the check and return to it. One test also shows that a new welder scans a
 * column that became readable while no welder was nearby. Another places a bystander and checks
 * the damage taken and the recipe's output.
 */
package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.hbm.blockentity.ChunkPublication;
import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.blocks.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WelderWetnessTest {
	/**
	 * All tests share the overworld of the one test server.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	private static void set(BlockPos pos, Block block) {
		LEVEL.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
	}

	@Test
	void welderKnowsWhenWaterIsWithinTwoBlocksAndAtOrAboveIt() {
		// Near a chunk edge, so the probed volume spans two chunk columns.
		BlockPos pos = new BlockPos(107_023, 100, 1);
		set(pos, ModBlocks.MACHINE_ARC_WELDER.get());
		ArcWelderBlockEntity welder = assertInstanceOf(ArcWelderBlockEntity.class, LEVEL.getBlockEntity(pos));
		assertFalse(welder.cytavo$waterNearby());
		// The offset is two up and two in both x and z. The z of -1 also falls in the chunk row
		// below.
		BlockPos water = pos.offset(2, 2, -2);
		set(water, Blocks.WATER);
		assertTrue(welder.cytavo$waterNearby());
		set(water, Blocks.AIR);
		assertFalse(welder.cytavo$waterNearby());
		// Below it or three blocks off, water doesn't count.
		set(pos.offset(0, -1, 0), Blocks.WATER);
		set(pos.offset(-3, 0, 0), Blocks.WATER);
		assertFalse(welder.cytavo$waterNearby());

		// Water in the next chunk column counts while that column is readable.
		set(water, Blocks.WATER);
		// Shifting right by 4 turns block coordinates into chunk coordinates.
		ChunkPos column = new ChunkPos(water.getX() >> 4, water.getZ() >> 4);
		// This first confirms that the water really is in another column.
		assertTrue(column.x() != pos.getX() >> 4 && welder.cytavo$waterNearby());
		// Once demoted, the column isn't readable, so the check ignores the water there.
		ChunkPublication.demote(LEVEL, column);
		assertFalse(welder.cytavo$waterNearby());
		ChunkPublication.promoteNow(LEVEL, LEVEL.getChunk(column.x(), column.z()));
		assertTrue(welder.cytavo$waterNearby());
	}

	@Test
	void aColumnReadableAgainAfterItsOnlyWelderWentIsScannedByTheNextOne() {
		// Another welder keeps the level's index alive meanwhile.
		set(new BlockPos(107_150, 100, 8), ModBlocks.MACHINE_ARC_WELDER.get());
		BlockPos pos = new BlockPos(107_087, 100, 1);
		BlockPos water = pos.offset(2, 1, 0);
		ChunkPos column = new ChunkPos(water.getX() >> 4, water.getZ() >> 4);
		set(water, Blocks.WATER);
		set(pos, ModBlocks.MACHINE_ARC_WELDER.get());
		// The column is demoted while the first welder exists, and that welder is then removed.
		// The promotion happens when no welder is nearby.
		ChunkPublication.demote(LEVEL, column);
		set(pos, Blocks.AIR);
		ChunkPublication.promoteNow(LEVEL, LEVEL.getChunk(column.x(), column.z()));
		set(pos, ModBlocks.MACHINE_ARC_WELDER.get());
		// The freshly placed welder must scan the newly readable column itself, or it wouldn't see
		// the water.
		assertTrue(((ArcWelderBlockEntity)LEVEL.getBlockEntity(pos)).cytavo$waterNearby());
	}

	@Test
	void weldingBesideWaterShocksWhoeverStandsNear() {
		BlockPos pos = new BlockPos(107_050, 100, 8);
		set(pos, ModBlocks.MACHINE_ARC_WELDER.get());
		ArcWelderBlockEntity welder = (ArcWelderBlockEntity)LEVEL.getBlockEntity(pos);
		set(pos.offset(-2, 1, 0), Blocks.WATER);
		// The player stands one block up and one block south of the welder, inside the shock
		// range.
		ServerPlayer player = new ServerPlayer(LEVEL, "welder_bystander");
		player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
		// Flying keeps the player from falling off the spot during the ticks.
		player.getAbilities().flying = true;
		LEVEL.addFreshEntity(player);
		try {
			// The host's one welding job: two cast iron plates make a welded one in 20 ticks at 100 HE/t.
			welder.setItem(0, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("hbm:plate_cast_iron")), 3));
			// 20 ticks × 100 HE/t is exactly 2000, enough for one job.
			welder.setPower(2_000);
			float health = player.getHealth();
			TestServer.tick(1);
			assertEquals(1, welder.progress);
			// The first tick of welding takes 4 health from the bystander.
			assertEquals(health - 4, player.getHealth(), 1e-4);
			TestServer.tick(19);
			// After 20 ticks the job is done, so progress resets to 0. Two of the three plates are
			// used, which leaves 1.
			assertEquals(0, welder.progress);
			assertEquals(1, welder.getItem(0).getCount());
			assertTrue(welder.getItem(3).is(BuiltInRegistries.ITEM.getValue(Identifier.parse("hbm:plate_welded_iron"))));
		} finally {
			player.discard();
		}
	}
}
