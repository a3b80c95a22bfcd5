/*
 * Checks the radioisotope heater and the radioisotope blast furnace on the shared test server. The
 * machines are placed in the overworld and loaded with pellets, ore items or fuel rods, and then
 * the server is ticked. The assertions then read heat, power, progress, block state and spawned
 * entities. Each test uses its own far-apart coordinates, so the machines don't meet. Tests that
 * set off explosions discard every entity around the site afterwards.
 */
package com.cytavo.blockentity.machine;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.RTGBlastFurnaceBlock;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipe;
import com.cytavo.inventory.recipes.RTGBlastFurnaceRecipes;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.CytavoFuelState;
import com.google.gson.JsonParser;
import com.hbm.entity.logic.BalefireEntity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.items.ModItems;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class RTGMachinesTest {
	/** Two coal and a charcoal make a gunpowder (a table entry made here, once the server is up). */
	private static synchronized void recipe() {
		// The lookup guard and `synchronized` together limit the entry to one registration per
		// server, however many tests call this. The recipe takes two coal from slot 0 and one
		// charcoal from slot 1 and yields one gunpowder, which is what the first test's counts
		// expect.
		if (RTGBlastFurnaceRecipes.INSTANCE.get("cytavo:test_gunpowder") == null)
			RTGBlastFurnaceRecipes.INSTANCE.register(RTGBlastFurnaceRecipe.MAP_CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("""
					{"name": "cytavo:test_gunpowder",
					 "input_items": [{"ingredient": ["minecraft:coal"], "count": 2}, {"ingredient": ["minecraft:charcoal"]}],
					 "output_items": [{"id": "minecraft:gunpowder"}]}""")).getOrThrow());
	}

	@Test
	void pelletsHeatTheHeaterAndSmeltInTheFurnace() {
		MinecraftServer server = TestServer.get();
		recipe();
		ServerLevel level = server.overworld();
		// The two machines stand ten blocks apart, so each is tested on its own.
		BlockPos heaterPos = new BlockPos(22000, 100, 0), furnacePos = new BlockPos(22010, 100, 0);
		level.setBlock(heaterPos, CursedBlocks.HEATER_RT.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(furnacePos, CursedBlocks.MACHINE_DIFURNACE_RTG.get().defaultBlockState(), Block.UPDATE_ALL);
		RTGHeaterBlockEntity heater = (RTGHeaterBlockEntity) level.getBlockEntity(heaterPos);
		RTGBlastFurnaceBlockEntity furnace = (RTGBlastFurnaceBlockEntity) level.getBlockEntity(furnacePos);
		// The heater gets two pellets in its first two slots.
		heater.setItem(0, new ItemStack(ModItems.PELLET_RTG.get()));
		heater.setItem(1, new ItemStack(ModItems.PELLET_RTG.get()));
		furnace.setItem(0, new ItemStack(Items.COAL, 4));
		furnace.setItem(1, new ItemStack(Items.CHARCOAL, 2));
		// Slots 3 to 8 are the furnace's pellet slots, and each holds one pellet. That makes six
		// pellets of 5, and the `rtgPower` check below reads 30.
		for (int slot = 3; slot <= 8; slot++) furnace.setItem(slot, new ItemStack(ModItems.PELLET_RTG.get()));
		// Eighty ticks is exactly the time six pellets need to finish one 2400-unit job, since
		// 2400 / 30 = 80.
		tick(80);
		// two pellets of 5, ten heat per power; 0.1% (rounded up) of the store bleeds off each tick
		assertEquals(100, heater.heatGeneration);
		assertEquals(7654, heater.heatEnergy);
		// six pellets of 5 fill the 2400 of work in 80 ticks
		assertEquals(30, furnace.rtgPower);
		assertEquals(Items.GUNPOWDER, furnace.getItem(2).getItem());
		// One gunpowder was made, so four coal drop to two and two charcoal drop to one.
		assertEquals(2, furnace.getItem(0).getCount());
		assertEquals(1, furnace.getItem(1).getCount());
		assertTrue(level.getBlockState(furnacePos).getValue(RTGBlastFurnaceBlock.LIT));
	}

	@Test
	void nuclearOrSpilledRodsDestroyTheirMachine() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos heaterPos = new BlockPos(22100, 100, 0), furnacePos = new BlockPos(22300, 100, 0);
		level.setBlock(heaterPos, CursedBlocks.HEATER_RT.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(furnacePos, CursedBlocks.MACHINE_DIFURNACE_RTG.get().defaultBlockState(), Block.UPDATE_ALL);
		RTGHeaterBlockEntity heater = (RTGHeaterBlockEntity) level.getBlockEntity(heaterPos);
		RTGBlastFurnaceBlockEntity furnace = (RTGBlastFurnaceBlockEntity) level.getBlockEntity(furnacePos);
		// The last flag marks this rod as nuclear. It sits in heater slot 15.
		heater.setItem(15, rod(new CytavoFuelState(500, 0, true, 90, 0, 0, 0, 0, true)));
		// The fifth value is 101, which is past the spill mark of 100, and the last flag is false.
		// This rod spills without being nuclear.
		furnace.setItem(9, rod(new CytavoFuelState(500, 0, true, 90, 101, 0, 0, 0, false)));
		// This reading is taken before the tick, so the check below can show that the spill raised
		// radiation at the furnace.
		double radiation = RadiationSystemNT.getRadForCoord(level, furnacePos);
		// A single tick is enough for both rods to destroy their machines.
		server.tickServer(() -> true);
		// the nuclear rod sets off a nuke over the heater; the spilled one blows up the furnace
		assertTrue(level.getBlockState(heaterPos).isAir());
		List<Entity> nukes = level.getEntities((Entity) null, new AABB(heaterPos).inflate(2), e -> e instanceof NukeExplosionMK5Entity);
		assertEquals(1, nukes.size());
		assertTrue(heater.getItem(15).isEmpty());
		assertTrue(level.getBlockState(furnacePos).isAir());
		assertTrue(furnace.getItem(9).isEmpty());
		// The reading must be higher than it was before the tick.
		assertFalse(RadiationSystemNT.getRadForCoord(level, furnacePos) <= radiation);
		// The explosion entity and its debris would go on acting on the shared level, so every
		// entity within 400 blocks is removed before other tests run.
		for (Entity entity : level.getEntities((Entity) null, new AABB(heaterPos).inflate(400), e -> true)) entity.discard();
	}

	@Test
	void heatRisesFromBelowOutputMustFitAndBalefireOutranksOtherFuel() {
		MinecraftServer server = TestServer.get();
		recipe();
		ServerLevel level = server.overworld();
		BlockPos lowerPos = new BlockPos(22500, 100, 0), furnacePos = new BlockPos(22510, 100, 0), balefirePos = new BlockPos(22700, 100, 0);
		level.setBlock(lowerPos, CursedBlocks.HEATER_RT.get().defaultBlockState(), Block.UPDATE_ALL);
		// The second heater sits directly on the first, so heat can rise from the lower one into
		// it.
		level.setBlock(lowerPos.above(), CursedBlocks.HEATER_RT.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(furnacePos, CursedBlocks.MACHINE_DIFURNACE_RTG.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(balefirePos, CursedBlocks.MACHINE_DIFURNACE_RTG.get().defaultBlockState(), Block.UPDATE_ALL);
		RTGHeaterBlockEntity lower = (RTGHeaterBlockEntity) level.getBlockEntity(lowerPos), upper = (RTGHeaterBlockEntity) level.getBlockEntity(lowerPos.above());
		RTGBlastFurnaceBlockEntity furnace = (RTGBlastFurnaceBlockEntity) level.getBlockEntity(furnacePos);
		RTGBlastFurnaceBlockEntity doomed = (RTGBlastFurnaceBlockEntity) level.getBlockEntity(balefirePos);
		// Only the lower heater starts with stored heat. The upper one has none and must draw it.
		lower.setHeatStored(10_000);
		furnace.setItem(0, new ItemStack(Items.COAL, 4));
		furnace.setItem(1, new ItemStack(Items.CHARCOAL, 2));
		// Coal in output slot 2 can't stack with gunpowder, so the recipe has no room for its
		// result.
		furnace.setItem(2, new ItemStack(Items.COAL));
		for (int slot = 3; slot <= 8; slot++) furnace.setItem(slot, new ItemStack(ModItems.PELLET_RTG.get()));
		// The fresh balefire rod lies in input slot 0. The spilling uranium rod is in slot 9.
		doomed.setItem(0, rod(CursedItems.CYTAVO_ROD_BALEFIRE.get(), CytavoFuelState.FRESH));
		doomed.setItem(9, rod(CursedItems.CYTAVO_ROD_U238.get(), new CytavoFuelState(500, 0, true, 90, 101, 0, 0, 0, false)));
		server.tickServer(() -> true);
		// the upper heater draws all the lower one holds and keeps 85% of it
		assertEquals(0, lower.heatEnergy);
		// 85% of 10 000 is 8500. The lower bound of 8490 leaves room for the small loss the heater
		// bleeds in the same tick.
		assertTrue(upper.heatEnergy >= 8490 && upper.heatEnergy <= 8500);
		// coal in the output: the gunpowder has nowhere to go, so no work and no light
		assertEquals(0, furnace.progress);
		assertFalse(level.getBlockState(furnacePos).getValue(RTGBlastFurnaceBlock.LIT));
		// the spill sets off the balefire rod lying in the input, not the spilled uranium
		List<BalefireEntity> fires = level.getEntitiesOfClass(BalefireEntity.class, new AABB(balefirePos).inflate(2), e -> true);
		assertEquals(1, fires.size());
		// The balefire from the rod has a destruction range of 5.
		assertEquals(5, fires.getFirst().destructionRange);
		assertTrue(level.getBlockState(balefirePos).isAir());
		// This clears the balefire and anything else spawned near the site.
		for (Entity entity : level.getEntities((Entity) null, new AABB(balefirePos).inflate(300), e -> true)) entity.discard();
	}

	/**
	 * This builds a uranium-238 rod carrying the given thermal state.
	 */
	private static ItemStack rod(CytavoFuelState state) {
		return rod(CursedItems.CYTAVO_ROD_U238.get(), state);
	}

	/**
	 * The thermal state is set as a data component on a fresh one-item stack.
	 */
	private static ItemStack rod(Item item, CytavoFuelState state) {
		ItemStack rod = new ItemStack(item);
		rod.set(CursedDataComponents.THERMAL.get(), state);
		return rod;
	}
}
