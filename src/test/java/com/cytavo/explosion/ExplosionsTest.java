/*
 * Sets off the addon's blasts and reactions in the shared test overworld and checks the blocks,
 * fallout fields and damage they leave. The cases are corium meeting water, a solinium MK3 blast,
 * a digamma MK5 blast and endothermic explosions. The helpers fill and count inclusive boxes of
 * blocks, tick until an entity removes itself, and find the fallout-rain entity a blast spawns
 * nearby. Each test works in its own x column at y 200.
 */
package com.cytavo.explosion;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.generic.CursedDigammitite;
import com.cytavo.entity.effect.DigammaFallout;
import com.cytavo.entity.effect.DigammaFalloutRain;
import com.cytavo.entity.effect.EndothermicBlast;
import com.cytavo.handler.fallout.FalloutFields;
import com.hbm.blocks.ModBlocks;
import com.hbm.entity.logic.NukeExplosionMK3Entity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.entity.ModEntities;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ExplosionsTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Ticks until the entity is removed or limit ticks have passed. If the entity is still there,
	 * the assert fails with a message, so a stuck blast cannot hang the test.
	 */
	static void until(Entity entity, int limit) {
		for (int i = 0; i < limit && !entity.isRemoved(); i++) tick(1);
		assertTrue(entity.isRemoved(), "still running after " + limit + " ticks");
	}

	/**
	 * Both corners are inclusive, since BlockPos.betweenClosed yields every position in the box.
	 */
	static void fill(BlockPos from, BlockPos to, BlockState state) {
		for (BlockPos pos : BlockPos.betweenClosed(from, to)) LEVEL.setBlock(pos, state, Block.UPDATE_ALL);
	}

	/**
	 * Counts the positions in the inclusive box whose state passes the predicate.
	 */
	static int count(BlockPos from, BlockPos to, Predicate<BlockState> which) {
		int count = 0;
		for (BlockPos pos : BlockPos.betweenClosed(from, to)) if (which.test(LEVEL.getBlockState(pos))) count++;
		return count;
	}

	/**
	 * Returns the first entity of that type within 40 blocks of at. getFirst throws on an empty
	 * list, so a blast that spawned no rain fails here.
	 */
	static Entity rain(BlockPos at, Class<? extends Entity> type) {
		return LEVEL.getEntitiesOfClass(type, new AABB(at).inflate(40), entity -> true).getFirst();
	}

	@Test
	void coriumMeetingWaterFlashesItIntoASteamBlast() {
		BlockPos at = new BlockPos(113_000, 200, 0);
		// This fills 9 × 9 × 5 = 405 stone blocks; the water and corium placed below replace two
		// of them, leaving 403.
		fill(at.offset(-4, -4, -4), at.offset(4, 0, 4), Blocks.STONE.defaultBlockState());
		LEVEL.setBlock(at.east(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = TestServer.player("partc_steam_bystander", at.getX() + 0.5, at.getY() + 1, at.getZ() - 3.5);
		float health = player.getHealth();
		// Placing the corium sets off the reaction during setBlock itself, so no tick is needed
		// before the asserts.
		LEVEL.setBlock(at, ModBlocks.CORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
		assertTrue(LEVEL.getBlockState(at).isAir());
		// The water is flashed to steam but left where it was; the rock around is blasted out.
		assertTrue(LEVEL.getBlockState(at.east()).is(Blocks.WATER));
		// Fewer than 385 stones left means the blast removed at least 19 of the remaining 403.
		assertTrue(count(at.offset(-4, -4, -4), at.offset(4, 0, 4), state -> state.is(Blocks.STONE)) < 9 * 9 * 5 - 20);
		assertTrue(player.getHealth() < health);
	}

	@Test
	void soliniumRestoresWastedTerrainAndClearsFallout() {
		BlockPos at = new BlockPos(113_100, 200, 0);
		fill(at.offset(-20, -1, -2), at.offset(20, -1, 2), Blocks.STONE.defaultBlockState());
		LEVEL.setBlock(at, CursedBlocks.WASTE_GRAVEL.get().defaultBlockState(), Block.UPDATE_ALL);
		LEVEL.setBlock(at.east(), CursedBlocks.WASTE_SAND.get().defaultBlockState(), Block.UPDATE_ALL);
		LEVEL.setBlock(at.west(), ModBlocks.SELLAFIELD_SLAKED.get().defaultBlockState(), Block.UPDATE_ALL);
		LEVEL.setBlock(at.north(), ModBlocks.WASTE_TRINITITE.get().defaultBlockState(), Block.UPDATE_ALL);
		LEVEL.setBlock(at.above(), ModBlocks.FALLOUT.get().defaultBlockState(), Block.UPDATE_ALL);
		LEVEL.setBlock(at.east(20), CursedBlocks.WASTE_GRAVEL.get().defaultBlockState(), Block.UPDATE_ALL);
		// Adds a fallout field centred on the blast's x and z, which the solinium blast must
		// remove.
		FalloutFields.add(LEVEL, at.getX(), at.getZ(), 30);
		NukeExplosionMK3Entity solinium = new NukeExplosionMK3Entity(ModEntities.NUKE_MK3.get(), LEVEL);
		solinium.extType = 1;
		// A range of 8 covers the neighbours one block away but not the block 20 east.
		solinium.destructionRange = 8;
		solinium.setPos(at.getX() + .5, at.getY() + .5, at.getZ() + .5);
		LEVEL.addFreshEntity(solinium);
		until(solinium, 200);
		assertTrue(LEVEL.getBlockState(at).is(Blocks.GRAVEL));
		assertTrue(LEVEL.getBlockState(at.east()).is(Blocks.SAND));
		assertTrue(LEVEL.getBlockState(at.west()).is(Blocks.STONE));
		assertTrue(LEVEL.getBlockState(at.north()).is(Blocks.SAND));
		assertTrue(LEVEL.getBlockState(at.above()).isAir());
		// Outside the sphere nothing changes; the fallout field over the blast is gone.
		assertTrue(LEVEL.getBlockState(at.east(20)).is(CursedBlocks.WASTE_GRAVEL.get()));
		assertFalse(FalloutFields.fields(LEVEL).stream().anyMatch(field -> field.contains(at.getX(), at.getZ())));
	}

	@Test
	void digammaBlastRainsDigammititeAndLeavesNoFalloutField() {
		BlockPos at = new BlockPos(113_300, 200, 0);
		fill(at.offset(-6, 0, -6), at.offset(6, 0, 6), Blocks.STONE.defaultBlockState());
		// The blast starts 20 blocks above the stone pad.
		NukeExplosionMK5Entity blast = NukeExplosionMK5Entity.statFac(LEVEL, 5, at.getX() + .5, at.getY() + 20, at.getZ() + .5);
		DigammaFallout.apply(blast);
		LEVEL.addFreshEntity(blast);
		until(blast, 200);
		// The blast must finish first; only then is its rain looked up and run to completion.
		until(rain(at, DigammaFalloutRain.class), 400);
		// At the centre the rule of the first depth: digammitite of level 5.
		assertEquals(CursedDigammitite.state(5), LEVEL.getBlockState(at));
		assertFalse(FalloutFields.fields(LEVEL).stream().anyMatch(field -> field.contains(at.getX(), at.getZ())));
	}

	@Test
	void endothermicBlastHollowsOutFreezesAndFloodsItsCrater() {
		BlockPos at = new BlockPos(113_500, 200, 0);
		fill(at.offset(-12, -3, -12), at.offset(12, -3, 12), Blocks.STONE.defaultBlockState());
		fill(at.offset(-12, -2, -12), at.offset(12, -1, 12), Blocks.DIRT.defaultBlockState());
		fill(at.offset(-12, 0, -12), at.offset(12, 0, 12), Blocks.GRASS_BLOCK.defaultBlockState());
		// The crater forms in ground 25 × 25 wide: one layer of grass over two of dirt over one of
		// stone.
		EndothermicBlast blast = EndothermicExplosion.detonate(LEVEL, at.getX() + .5, at.getY() + 1, at.getZ() + .5, 4);
		until(blast, 200);
		assertTrue(LEVEL.getBlockState(at).isAir());
		// Its rain freezes the ground around the crater and floods the crater with oxygen; the
		// ground further out is left as it was.
		until(rain(at, com.cytavo.entity.effect.EndothermicFalloutRain.class), 600);
		assertTrue(count(at.offset(-12, -3, -12), at.offset(12, 0, 12), state -> state.is(ModBlocks.FROZEN_DIRT.get()) || state.is(ModBlocks.FROZEN_GRASS.get())) > 0);
		assertTrue(count(at.offset(-12, -3, -12), at.offset(12, 0, 12), state -> state.is(CursedBlocks.OXYGEN_FLUID.get())) > 0);
		// The block 10 east lies outside the affected ground.
		assertTrue(LEVEL.getBlockState(at.east(10)).is(Blocks.GRASS_BLOCK));
	}

	@Test
	void coriumOnlyFlashesWaterOnOneOfItsFaces() {
		BlockPos at = new BlockPos(113_700, 200, 0);
		fill(at.offset(-2, -1, -2), at.offset(2, -1, 2), Blocks.STONE.defaultBlockState());
		// The water meets the corium only diagonally, by an edge and not a face. So the corium
		// stays, and the 5 × 5 = 25 stones under it are untouched.
		LEVEL.setBlock(at.offset(1, 0, 1), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
		LEVEL.setBlock(at, ModBlocks.CORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
		assertTrue(LEVEL.getBlockState(at).is(ModBlocks.CORIUM.get()));
		assertEquals(25, count(at.offset(-2, -1, -2), at.offset(2, -1, 2), state -> state.is(Blocks.STONE)));
	}

	@Test
	void endothermicYieldsAreCheckedAndAZeroYieldArmsTheDefault() {
		// NaN and negative yields are rejected before any blast is made.
		assertThrows(IllegalArgumentException.class, () -> EndothermicExplosion.detonate(LEVEL, 113_800, 200, 0, Double.NaN));
		assertThrows(IllegalArgumentException.class, () -> EndothermicExplosion.detonate(LEVEL, 113_800, 200, 0, -1));
		EndothermicBlast blast = EndothermicExplosion.detonate(LEVEL, 113_800, 200, 0, 0);
		// The blast is discarded at once so it never runs, yet the radius set at detonation is
		// still readable: 25 for a zero yield.
		blast.discard();
		assertEquals(25, blast.getRadius());
	}
}
