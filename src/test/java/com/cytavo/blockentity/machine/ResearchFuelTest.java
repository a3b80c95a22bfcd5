/*
 * Runs the mod's fuel rods inside the host's research reactor. The `reactor` helper places the
 * block and sets the control rods to 1, which withdraws them. A test can then override that to 0
 * to insert them. Rods go into reactor slots, with or without a preset thermal state, and the
 * server is ticked. The tests check that neighbouring rods heat each other and that inserted
 * control rods stop that. They also check that a nuclear rod sets off a nuke while a spill only
 * blows the reactor up conventionally.
 */
package com.cytavo.blockentity.machine;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoFuelState;
import com.hbm.blockentity.machine.reactor.ResearchReactorBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.entity.logic.NukeExplosionMK5Entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ResearchFuelTest {
	@Test
	void neighbouringRodsHeatEachOtherInTheResearchReactor() {
		MinecraftServer server = TestServer.get();
		ResearchReactorBlockEntity reactor = reactor(server.overworld(), new BlockPos(23000, 100, 0));
		// Slots 0 and 1 sit next to each other in a row, so each rod takes flux from the other.
		reactor.setItem(0, new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get()));
		reactor.setItem(1, new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get()));
		tick(20);
		// each rod is lit by its row neighbour, withdrawn control rods passing the whole flux
		for (int slot = 0; slot < 2; slot++) {
			CytavoFuelState state = CytavoFuelItem.data(reactor.getItem(slot));
			// Both incoming flux and heat must have risen above a fresh rod's values. The state is
			// printed when the check fails.
			assertTrue(state.incoming() > 0 && state.heat() > CytavoFuelState.FRESH.heat(), state.toString());
		}
		// After twenty ticks of reaction, the same block entity is still in place.
		assertSame(reactor, reactor.getLevel().getBlockEntity(reactor.getBlockPos()));
	}

	@Test
	void aNuclearRodLevelsTheReactor() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(23100, 100, 0);
		ResearchReactorBlockEntity reactor = reactor(level, pos);
		ItemStack rod = new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get());
		// The last flag makes this rod nuclear.
		rod.set(CursedDataComponents.THERMAL.get(), new CytavoFuelState(500, 0, false, 90, 0, 0, 0, 0, true));
		reactor.setItem(3, rod);
		// A plain rod goes in slot 7 to show that the blast takes all the fuel with the reactor.
		reactor.setItem(7, new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get()));
		server.tickServer(() -> true);
		assertTrue(level.getBlockState(pos).isAir());
		assertTrue(reactor.getItem(7).isEmpty());
		// The nuke spawns just above the reactor's position.
		assertEquals(1, level.getEntities((Entity) null, new AABB(pos.above()).inflate(1), e -> e instanceof NukeExplosionMK5Entity).size());
		for (Entity entity : level.getEntities((Entity) null, new AABB(pos).inflate(400), e -> true)) entity.discard();
	}

	@Test
	void insertedControlRodsStarveTheFuelAndASpillFailsTheColumn() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		ResearchReactorBlockEntity shut = reactor(level, new BlockPos(23200, 100, 0));
		// A value of 0 for both position and target inserts the control rods fully.
		shut.rodPosition = shut.rodTarget = 0;
		shut.setItem(0, new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get()));
		shut.setItem(1, new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get()));
		BlockPos pos = new BlockPos(23300, 100, 0);
		ResearchReactorBlockEntity spilling = reactor(level, pos);
		ItemStack rod = new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get());
		// melting well above its melting point, past 100 spilled
		rod.set(CursedDataComponents.THERMAL.get(), new CytavoFuelState(5000, 0, true, 0, 101, 0, 0, 0, false));
		spilling.setItem(2, rod);
		// Five ticks cover both the starved reactor and the spilling one.
		tick(5);
		for (int slot = 0; slot < 2; slot++) {
			CytavoFuelState state = CytavoFuelItem.data(shut.getItem(slot));
			// With control rods in, neither rod receives flux, so heat stays at the fresh value.
			assertEquals(0, state.incoming());
			assertEquals(CytavoFuelState.FRESH.heat(), state.heat());
		}
		// a conventional blast: the reactor is gone with its fuel, no nuke is set off
		assertTrue(level.getBlockState(pos).isAir());
		assertTrue(spilling.getItem(2).isEmpty());
		assertEquals(0, level.getEntities((Entity) null, new AABB(pos).inflate(2), e -> e instanceof NukeExplosionMK5Entity).size());
	}

	private static ResearchReactorBlockEntity reactor(ServerLevel level, BlockPos pos) {
		level.setBlock(pos, ModBlocks.REACTOR_RESEARCH.get().defaultBlockState(), Block.UPDATE_ALL);
		ResearchReactorBlockEntity reactor = (ResearchReactorBlockEntity) level.getBlockEntity(pos);
		// Both values are set, so the rods don't move during the test.
		reactor.rodPosition = reactor.rodTarget = 1;
		return reactor;
	}
}
