/*
 * Covers the chud bomb's blast, the custom nuke missile's place in the missiles creative tab, and
 * the layered ASH_BALEFIRE block. The world tests build at their own x, act through ordinary paths
 * (redstone power, server ticks, stepOn), and then inspect block states, pollution, radiation,
 * fire and potion effects. The missile test only collects the tab's stacks through a consumer and
 * searches them.
 */
package com.cytavo.blocks.bomb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.items.CursedItems;
import com.hbm.blocks.ModBlocks;
import com.hbm.handler.pollution.PollutionHandler;
import com.hbm.handler.pollution.PollutionType;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.items.CreativeContents;
import com.hbm.potion.HbmPotion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/** The chud, the custom nuke missile and thermonuclear ash. */
class BombsTest {
	private final MinecraftServer server = TestServer.get();
	private final ServerLevel level = server.overworld();

	@Test
	void aPoweredChudScorchesTheLandAndRaisesBarrelTowers() {
		BlockPos chud = new BlockPos(44950, 150, 0);
		// Loads the area around the chud before anything is placed or scanned there.
		TestServer.loadAround(chud, 4);
		BlockPos grass = chud.offset(3, 0, 0);
		level.setBlock(grass, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(grass.above(), Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_ALL);
		BlockPos concrete = chud.offset(-3, 0, 0);
		// The first mixed concrete must be destroyed, while the stone placed at the same distance
		// stays.
		level.setBlock(concrete, CursedBlocks.MIXED.get(0).block().get().defaultBlockState(), Block.UPDATE_ALL);
		BlockPos stone = chud.offset(0, 0, 3);
		level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(chud, CursedBlocks.NUKE_CHUD.get().defaultBlockState(), Block.UPDATE_ALL);
		// A fixed seed puts the random towers where they stand over none of the blocks checked below.
		level.getRandom().setSeed(1);
		// Powering the chud from below sets it off inside this setBlock call, so the checks that
		// follow run with no tick in between.
		level.setBlock(chud.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);

		assertTrue(level.getBlockState(chud).isAir());
		BlockState soil = level.getBlockState(grass);
		// The grass becomes dead or oily dirt, and the plant above it becomes a block whose id
		// path starts with plant_dead.
		assertTrue(soil.is(ModBlocks.DIRT_DEAD.get()) || soil.is(ModBlocks.DIRT_OILY.get()));
		assertTrue(BuiltInRegistries.BLOCK.getKey(level.getBlockState(grass.above()).getBlock()).getPath().startsWith("plant_dead"));
		assertTrue(level.getBlockState(concrete).isAir());
		assertTrue(level.getBlockState(stone).is(Blocks.STONE));
		// Soot pollution must be recorded at the chud's position.
		assertTrue(PollutionHandler.get(level, chud, PollutionType.SOOT) > 0F);
		int towers = 0;
		// Scans a 105 by 105 square of columns centred on the chud and counts those whose top
		// block is a yellow barrel or sellafield.
		for (int x = -52; x <= 52; x++) for (int z = -52; z <= 52; z++) {
			// WORLD_SURFACE gives the height one above the topmost block, so subtracting 1 reads
			// that block itself.
			int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, chud.getX() + x, chud.getZ() + z) - 1;
			BlockState state = level.getBlockState(new BlockPos(chud.getX() + x, top, chud.getZ() + z));
			if (state.is(ModBlocks.YELLOW_BARREL.get()) || state.is(ModBlocks.SELLAFIELD.get())) towers++;
		}
		assertTrue(towers > 0);
	}

	@Test
	void theCustomNukeMissileIsListedWithTheMissiles() {
		List<ItemStack> missiles = new ArrayList<>();
		CreativeContents.accept(CreativeContents.Tab.MISSILES, missiles::add);
		assertTrue(missiles.stream().anyMatch(stack -> stack.is(CursedItems.MISSILE_CUSTOMNUKE.get())));
	}

	@Test
	void ashFallsOntoAshMergesItsLayersAndRadiates() {
		BlockPos ground = new BlockPos(44800, 150, 0);
		level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		BlockState ash = CursedBlocks.ASH_BALEFIRE.get().defaultBlockState();
		level.setBlock(ground.above(), ash.setValue(ThermonuclearAshBlock.LAYERS, 6), Block.UPDATE_ALL);
		level.setBlock(ground.above(4), ash.setValue(ThermonuclearAshBlock.LAYERS, 5), Block.UPDATE_ALL);

		// The loop ticks until the falling ash lands two blocks up, capped at 30 ticks so a
		// failure cannot hang the test.
		for (int i = 0; i < 30 && !level.getBlockState(ground.above(2)).is(ash.getBlock()); i++) server.tickServer(() -> true);

		// 6 and 5 layers: a full block of 8, and the 3 left over on top of it.
		assertEquals(8, level.getBlockState(ground.above()).getValue(ThermonuclearAshBlock.LAYERS));
		assertEquals(3, level.getBlockState(ground.above(2)).getValue(ThermonuclearAshBlock.LAYERS));
		// The upper ash no longer exists at its start position, because it fell and merged.
		assertTrue(level.getBlockState(ground.above(4)).isAir());
		assertTrue(RadiationSystemNT.getRadForCoord(level, ground) > 0D);
	}

	@Test
	void ashBurnsAndIrradiatesWhatStepsOnIt() {
		BlockPos pos = new BlockPos(44810, 150, 0);
		level.setBlock(pos, CursedBlocks.ASH_BALEFIRE.get().defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = new ServerPlayer(level, "partd_ash");
		level.addFreshEntity(player);
		assertFalse(player.isOnFire());

		// Calling stepOn directly applies the block's contact effects without moving the player.
		level.getBlockState(pos).getBlock().stepOn(level, pos, level.getBlockState(pos), player);

		assertTrue(player.isOnFire());
		// Besides setting the player on fire, the ash gives radiation at amplifier 4.
		assertEquals(4, player.getEffect(HbmPotion.radiation()).getAmplifier());
	}
}
