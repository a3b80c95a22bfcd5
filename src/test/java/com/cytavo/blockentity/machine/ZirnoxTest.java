/*
 * Drives a ZIRNOX reactor block entity in the shared test server's overworld the way a player and
 * a computer would, then runs it past its limits. Each test places a fresh reactor at its own x
 * position and spawns an operator who opens the reactor's menu. The test then pushes control
 * payloads through PacketWire, so operator must run before send. Addon state is read through the
 * reactor's cursed$ accessors. The last test loads a saved tag with an edited hull value to reach
 * the blow-up path without heating the reactor.
 */
package com.cytavo.blockentity.machine;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.inventory.container.CursedZirnoxMenu;
import com.cytavo.items.CursedItems;
import com.cytavo.packet.CursedZirnoxControlPayload;
import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.compat.computercraft.Peripherals;
import com.hbm.entity.effect.NukeTorexEntity;
import com.hbm.entity.projectile.ZirnoxDebrisEntity;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ZirnoxTest {
	/**
	 * One overworld serves every test in the class; each test works 100 blocks along x from the
	 * others, so reactors and their debris don't meet.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Replaces whatever is at pos with a reactor block and fails the test unless the block entity
	 * there is the host's reactor type.
	 */
	static ReactorZirnoxBlockEntity reactor(BlockPos pos) {
		LEVEL.setBlock(pos, ModBlocks.REACTOR_ZIRNOX.get().defaultBlockState(), Block.UPDATE_ALL);
		return assertInstanceOf(ReactorZirnoxBlockEntity.class, LEVEL.getBlockEntity(pos));
	}

	/**
	 * Spawns the player 3.5 blocks south of the reactor and one block above it, opens the
	 * reactor's menu for them and makes them PacketWire.clientPlayer, so later sends are handled
	 * as theirs.
	 */
	static ServerPlayer operator(String name, BlockPos at, ReactorZirnoxBlockEntity reactor) {
		ServerPlayer player = TestServer.player(name, at.getX() + .5, at.getY() + 1, at.getZ() + 3.5);
		player.openMenu(reactor);
		PacketWire.clientPlayer = player;
		return player;
	}

	static void send(ServerPlayer player, int action, int value) {
		// The payload carries the id of the player's current menu; the second test shows a payload
		// with any other id is dropped.
		PacketWire.sendToServer(new CursedZirnoxControlPayload(player.containerMenu.containerId, action, value));
	}

	@Test
	void menuMovesRodsVentsAndRegradesSteamAndThePeripheralReadsIt() throws Exception {
		BlockPos pos = new BlockPos(111_000, 100, 0);
		ReactorZirnoxBlockEntity reactor = reactor(pos);
		ServerPlayer player = operator("partc_zirnox_operator", pos, reactor);
		CursedZirnoxMenu menu = assertInstanceOf(CursedZirnoxMenu.class, player.containerMenu);
		// Gas and water are filled before any tick, so the reactor has both from its first tick
		// on.
		reactor.carbonDioxide.setFill(16_000);
		reactor.water.setFill(32_000);
		// All 24 fuel slots get one rod each.
		for (int slot = 0; slot < 24; slot++) reactor.setItem(slot, new ItemStack(CursedItems.CYTAVO_ROD_HEU235.get()));
		// The three sends set the rod target to 40, steam grade 1 and an open valve; the asserts
		// below show they take effect at once, before any tick.
		send(player, CursedZirnoxControlPayload.RODS, 40);
		send(player, CursedZirnoxControlPayload.COMPRESSION, 1);
		send(player, CursedZirnoxControlPayload.VALVE, 1);
		assertEquals(40, reactor.cursed$rodsTarget());
		assertEquals(1, reactor.cursed$compression());
		// Grade 1 selects hot steam; the change is accepted because the steam tank is still empty.
		assertEquals(NTMFluids.HOTSTEAM, reactor.steam.getTankType());
		assertTrue(reactor.cursed$valveOpen());
		// Rods move toward their target over time: after 20 ticks they stand at 20, halfway to the
		// target of 40.
		tick(20);
		assertEquals(20, reactor.cursed$rods());
		// 16000 mB at 20 degrees read 9.6 bar; the open valve vents 14 mB a tick at that pressure.
		assertTrue(reactor.carbonDioxide.getFill() < 16_000 - 19 * 14, "co2 " + reactor.carbonDioxide.getFill());
		// The hull has warmed above its starting 20 degrees, and the fuel runs hotter than the
		// hull.
		assertTrue(reactor.cursed$hullTemperature() > 20 && reactor.cursed$averageFuelHeat() > reactor.cursed$hullTemperature());
		// Closing the menu shuts the valve it opened.
		player.closeContainer();
		assertTrue(!reactor.cursed$valveOpen());
		// The host's peripheral lookup hands out the addon's peripheral, which reads the live reactor.
		CursedZirnoxPeripheral peripheral = assertInstanceOf(CursedZirnoxPeripheral.class, Peripherals.of(reactor));
		// getInfo reads the reactor at call time: index 0 is hull temperature, 4 the gas fill and
		// 5 the rod position, here 20.
		Object[] info = peripheral.getInfo();
		assertEquals(reactor.cursed$hullTemperature(), info[0]);
		assertEquals(reactor.carbonDioxide.getFill(), info[4]);
		assertEquals(20, info[5]);
		// A request of 150 is clamped to 100, and the applied value comes back in a one-element
		// array; it moves the target, not the rods.
		assertArrayEquals(new Object[] { 100 }, peripheral.setControl(150));
		assertEquals(100, reactor.cursed$rodsTarget());
		// Fully withdrawn with the steam left in, the hull boils until the tank is full, then the
		// pressure passes 30 bar and the reactor blows into its wreck, throwing debris.
		for (int i = 0; i < 600 && !reactor.isRemoved(); i++) {
			// Pressure stays below MAX_PRESSURE while the reactor stands, because the tick that
			// would carry it past removes the block entity and ends the loop.
			assertTrue(reactor.cursed$pressure() < CursedZirnox.MAX_PRESSURE);
			tick(1);
		}
		// The removed block entity still holds its last steam fill, a full 8000 mB.
		assertEquals(8_000, reactor.steam.getFill());
		assertTrue(LEVEL.getBlockState(pos).is(ModBlocks.ZIRNOX_DESTROYED.get()));
		// Exactly 152 debris entities land within 20 blocks of the wreck.
		assertEquals(152, LEVEL.getEntitiesOfClass(ZirnoxDebrisEntity.class, new AABB(pos).inflate(20), e -> true).size());
	}

	@Test
	void controlsOutsideTheirRangeOrFromAnotherMenuChangeNothing() {
		BlockPos pos = new BlockPos(111_100, 100, 0);
		ReactorZirnoxBlockEntity reactor = reactor(pos);
		ServerPlayer player = operator("partc_zirnox_fumbler", pos, reactor);
		// Rods 101, valve 2 and grade 4 each fall outside what the controls accept, so all three
		// are ignored and the defaults hold.
		send(player, CursedZirnoxControlPayload.RODS, 101);
		send(player, CursedZirnoxControlPayload.VALVE, 2);
		send(player, CursedZirnoxControlPayload.COMPRESSION, 4);
		assertEquals(0, reactor.cursed$rodsTarget());
		assertFalse(reactor.cursed$valveOpen());
		// Grade 2 is the default, and it maps to superheated steam, as the assert below confirms.
		assertEquals(2, reactor.cursed$compression());
		// The steam grade only changes with the steam tank empty.
		reactor.steam.setFill(10);
		// Refused because the tank still holds 10 mB.
		send(player, CursedZirnoxControlPayload.COMPRESSION, 0);
		assertEquals(2, reactor.cursed$compression());
		assertEquals(NTMFluids.SUPERHOTSTEAM, reactor.steam.getTankType());
		// A payload naming another menu id is dropped.
		PacketWire.sendToServer(new CursedZirnoxControlPayload(player.containerMenu.containerId + 1, CursedZirnoxControlPayload.RODS, 50));
		assertEquals(0, reactor.cursed$rodsTarget());
	}

	@Test
	void savedHullPastItsMeltingPointBlowsOnTheNextTickAndBalefireGoesNuclear() {
		BlockPos pos = new BlockPos(111_200, 100, 0);
		ReactorZirnoxBlockEntity reactor = reactor(pos);
		reactor.setItem(0, new ItemStack(CursedItems.CYTAVO_ROD_BALEFIRE.get()));
		// rodsTarget(int) returns whether the target was accepted; 30 lies inside 0..100.
		assertTrue(reactor.cursed$rodsTarget(30));
		// Saves the reactor to a tag and sets the hull temperature in the addon's cytavo_zirnox
		// compound ten degrees above MELTING_POINT. The tag is then loaded back into the same
		// block entity, so the hull is past melting without any heating.
		TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, LEVEL.registryAccess());
		reactor.saveWithoutMetadata(out);
		CompoundTag saved = out.buildResult();
		saved.getCompound("cytavo_zirnox").orElseThrow().putDouble("hull", CursedZirnox.MELTING_POINT + 10);
		reactor.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, LEVEL.registryAccess(), saved));
		// The rod target survived the round trip, so the compound carries more than the hull
		// value.
		assertEquals(30, reactor.cursed$rodsTarget());
		// One tick is enough for the melted hull to blow.
		tick(1);
		assertTrue(reactor.isRemoved());
		assertTrue(LEVEL.getBlockState(pos).is(ModBlocks.ZIRNOX_DESTROYED.get()));
		// Balefire fuel in the core makes the blast nuclear: a balefire cloud rises over the wreck.
		assertEquals(1, LEVEL.getEntitiesOfClass(NukeTorexEntity.class, new AABB(pos).inflate(5), e -> true).size());
	}
}
