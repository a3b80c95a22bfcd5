/*
 * Builds small pressurized-water reactor cores on the test server and checks how their parts form
 * one machine. The tests cover which block owns the shared storage, how the terminal menu and the
 * computer port set the master level and rod demands, how heat moves from fuel into coolant, and
 * how the structure fails. reactor runs first in every test: it loads the area and ticks once, so
 * the parts have formed before anything reads their status or storage. Some tests clear the area
 * around their build at the end.
 */
package com.cytavo.blockentity.machine.pwr;

import static com.cytavo.TestServer.clearAround;
import static com.cytavo.TestServer.loadAround;
import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.entity.effect.PWRDebrisEntity;
import com.cytavo.inventory.container.PWRTerminalMenu;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.packet.PWRMenuActionPayload;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The PWR: a 3×3×3 core of fuel, control and channel columns, each test at its own place in x 35000..39999. */
class PWRTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();
	/**
	 * The control blocks' default group name, the only rod group these reactors have.
	 */
	private static final String RODS = PWRControlBlockEntity.DEFAULT_NAME;

	/**
	 * Loads the chunks around o and builds, from o, two fuel columns (x 0 and 1) and a control
	 * column (x 2) along z 1 between rows of channels, three high, with a terminal on the north
	 * face; a casing three blocks thick around it when cased.
	 */
	private static PWRTerminalBlockEntity reactor(BlockPos o, boolean cased) {
		loadAround(o, 3);
		// The casing fills the whole 9×9×9 cube from -3 to 5. The core and terminal placed after
		// it overwrite its middle and one block on its north face.
		if (cased) for (int x = -3; x <= 5; x++) for (int y = -3; y <= 5; y++) for (int z = -3; z <= 5; z++)
			LEVEL.setBlock(o.offset(x, y, z), CursedBlocks.LWR_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
		for (int y = 0; y < 3; y++) for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
			// Each layer has channels in rows z 0 and 2 (six blocks), and row z 1 holds fuel at x
			// 0 and 1 and control at x 2. Over three layers that makes 18 channels, six fuel
			// blocks and three control blocks.
			Block block = z != 1 ? CursedBlocks.LWR_CHANNEL.get() : x == 2 ? CursedBlocks.LWR_CONTROL.get() : CursedBlocks.LWR_ELEMENT.get();
			LEVEL.setBlock(o.offset(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL);
		}
		LEVEL.setBlock(o.offset(1, 1, -1), CursedBlocks.LWR_TERMINAL.get().defaultBlockState(), Block.UPDATE_ALL);
		// One tick lets the parts form before the terminal is read.
		tick(1);
		return (PWRTerminalBlockEntity) LEVEL.getBlockEntity(o.offset(1, 1, -1));
	}

	private static PWRFuelBlockEntity fuel(BlockPos o, int x, ItemStack rod) {
		// Rods go into the top block of a fuel column, at y 2.
		PWRFuelBlockEntity top = (PWRFuelBlockEntity) LEVEL.getBlockEntity(o.offset(x, 2, 1));
		top.setItem(0, rod);
		return top;
	}

	private static void action(ServerPlayer player, PWRMenuActionPayload.Action action, double value, String name) {
		PacketWire.clientPlayer = player;
		// clientPlayer makes the payload count as sent by this player. The int argument is always
		// 0 here.
		PacketWire.sendToServer(new PWRMenuActionPayload(player.containerMenu.containerId, action, 0, value, name));
	}

	@Test
	void assembledReactorHeatsItsFuelAndCoolantAsTheTerminalMovesTheRods() {
		BlockPos o = new BlockPos(35_000, 100, 0);
		PWRTerminalBlockEntity terminal = reactor(o, false);
		// Every part agrees on one owner: the lowest active candidate, the top of the west fuel column.
		assertEquals(PWRComponentBlockEntity.Status.FORMED, terminal.status());
		assertEquals(o.offset(0, 2, 1), terminal.ownerPosition());
		PWRStorage storage = terminal.gathered();
		assertNotNull(storage);
		// 18 channels: 3200 mB of coolant each.
		assertEquals(18 * 3200, storage.coolant.tanks[0].getMaxFill());
		// The cold tank is filled to its 57,600 and the other tanks are left empty.
		storage.coolant.tanks[0].setFill(storage.coolant.tanks[0].getMaxFill());
		// A neutron source beside a uranium rod.
		PWRFuelBlockEntity source = fuel(o, 0, new ItemStack(CursedItems.CYTAVO_ROD_PO210BE.get()));
		PWRFuelBlockEntity uranium = fuel(o, 1, new ItemStack(CursedItems.CYTAVO_ROD_MEU235.get()));
		PWRControlBlockEntity control = (PWRControlBlockEntity) LEVEL.getBlockEntity(o.offset(2, 2, 1));

		ServerPlayer player = TestServer.player("c12_pwr_terminal", o.getX() + 1.5, o.getY() + 1, o.getZ() - 2);
		assertTrue(terminal.open(player, 0));
		assertInstanceOf(PWRTerminalMenu.class, player.containerMenu);
		action(player, PWRMenuActionPayload.Action.MASTER, 0.8, "");
		action(player, PWRMenuActionPayload.Action.DEMAND, 0.5, RODS);
		// A demand for a rod group the reactor doesn't have is refused.
		action(player, PWRMenuActionPayload.Action.DEMAND, 0.5, "99.None");
		// The master of 0.8 times the demand of 0.5 gives the 0.4 target. The refused group never
		// reaches the demand map.
		assertEquals(0.8, storage.master());
		assertEquals(java.util.Map.of(RODS, 0.5), storage.demands());
		assertEquals(0.4, control.targetPosition(), 1e-9);

		tick(200);
		// The rods move toward the target; the source heats and its neutrons heat the uranium.
		assertTrue(control.pwrControlPosition() > 0 && control.pwrControlPosition() <= 0.4);
		assertTrue(CytavoFuelItem.data(source.getItem(0)).heat() > 500);
		assertTrue(CytavoFuelItem.data(uranium.getItem(0)).incoming() > 0);
		assertTrue(CytavoFuelItem.data(uranium.getItem(0)).heat() > 500);
		// The hot rods heat the coolant loop: cold coolant goes out as hot coolant.
		int hot = storage.coolant.tanks[1].getFill();
		assertTrue(hot > 0);
		// Coolant is moved, not lost: cold plus hot still adds up to 57,600.
		assertEquals(18 * 3200 - hot, storage.coolant.tanks[0].getFill());
		player.discard();
		clearAround(o, 16);
	}

	@Test
	void theComputerPortSetsTheMasterAndRodDemandsInPercent() {
		BlockPos o = new BlockPos(35_000, 100, 600);
		PWRTerminalBlockEntity terminal = reactor(o, false);
		// The signal block sits at z 3 on the bottom layer, just south of the core, and reads as
		// FORMED after one tick.
		LEVEL.setBlock(o.offset(1, 0, 3), CursedBlocks.LWR_SIGNAL.get().defaultBlockState(), Block.UPDATE_ALL);
		tick(1);
		PWRComputerBlockEntity computer = (PWRComputerBlockEntity) LEVEL.getBlockEntity(o.offset(1, 0, 3));
		assertEquals(PWRComponentBlockEntity.Status.FORMED, computer.status());
		ControlEventSystem events = ControlEventSystem.get(LEVEL);
		events.broadcastEvent(o, ControlEvent.newEvent("pwr_computer_set_master").set(ControlEvents.LEVEL, 40F), computer.getBlockPos());
		events.broadcastEvent(o, ControlEvent.newEvent("pwr_computer_set_level").set(ControlEvents.NAME, RODS).set(ControlEvents.LEVEL, 150F), computer.getBlockPos());
		PWRStorage storage = terminal.gathered();
		// The port takes percent, so 40 becomes a master of 0.4.
		assertEquals(0.4, storage.master(), 1e-6);
		// Levels are clamped to 0..100 percent.
		assertEquals(1.0, storage.demands().get(RODS), 1e-6);
		// An unknown group is refused here too. With no fuel loaded, all three temperatures read
		// 0.
		assertFalse(computer.setControl("99.None", 50));
		assertEquals(new PWRComputerBlockEntity.Temperatures(0, 0, 0), computer.temperatures());
		fuel(o, 0, new ItemStack(CursedItems.CYTAVO_ROD_PO210BE.get()));
		tick(1);
		// One tick after a PO210BE rod goes in, the highest reading passes 20.
		assertTrue(computer.temperatures().highest() > 20);
	}

	@Test
	void aStructureTooSmallForItsCoolantRefusesToFormUntilRebuilt() {
		BlockPos o = new BlockPos(35_000, 100, 1200);
		PWRTerminalBlockEntity terminal = reactor(o, false);
		PWRStorage storage = terminal.gathered();
		storage.coolant.tanks[0].setFill(18 * 3200);
		// Without one column of channels the tank would hold 15 × 3200: more than that is kept, unformed.
		for (int y = 0; y < 3; y++) LEVEL.setBlock(o.offset(0, y, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		tick(1);
		assertEquals(PWRComponentBlockEntity.Status.CAPACITY, terminal.status());
		assertNull(terminal.gathered());
		// The storage object the test still holds keeps its 57,600, while the terminal reports no
		// storage.
		assertEquals(18 * 3200, storage.coolant.tanks[0].getFill());
		for (int y = 0; y < 3; y++) LEVEL.setBlock(o.offset(0, y, 0), CursedBlocks.LWR_CHANNEL.get().defaultBlockState(), Block.UPDATE_ALL);
		tick(1);
		assertEquals(PWRComponentBlockEntity.Status.FORMED, terminal.status());
		// Once rebuilt, the machine forms again and the coolant is all still there.
		assertEquals(18 * 3200, terminal.gathered().coolant.tanks[0].getFill());
		// The owner's block removed, its payload passes to the next part, which owns the reformed machine.
		LEVEL.setBlock(o.offset(0, 2, 1), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		tick(1);
		assertEquals(PWRComponentBlockEntity.Status.FORMED, terminal.status());
		assertEquals(18 * 3200, terminal.gathered().coolant.tanks[0].getFill());
	}

	@Test
	void aCasedReactorWithNowhereForItsHeatBlowsOutIntoDebrisAndWrecks() {
		BlockPos o = new BlockPos(35_000, 100, 1800);
		PWRTerminalBlockEntity terminal = reactor(o, true);
		PWRStorage storage = terminal.gathered();
		// Casing (resistance 165) all round, as far as the scan looks (two blocks): toughness 165^0.25 × 4800.
		assertEquals(17_183, terminal.topology.toughness(), 30);
		// The hot loop and the emergency tank are full, so heat taken from the fuel has nowhere to go.
		for (int i = 0; i < 3; i++) storage.coolant.tanks[i].setFill(storage.coolant.tanks[i].getMaxFill());
		fuel(o, 0, new ItemStack(CursedItems.CYTAVO_ROD_PO210BE.get()));
		// Ticks until the failure has played out, for at most 400 ticks.
		for (int t = 0; t < 400 && !storage.failureSpent(); t++) tick(1);
		assertTrue(storage.failureSpent());
		// Toughness 15000 and more: the severe failure. The core is vaporized, parts around it wrecked
		// and flung out as debris.
		for (int y = 0; y < 3; y++) assertFalse(LEVEL.getBlockState(o.offset(1, y, 1)).getBlock() instanceof PWRPart);
		assertFalse(LEVEL.getEntitiesOfClass(PWRDebrisEntity.class, new AABB(o).inflate(40), e -> true).isEmpty());
		int wrecks = 0;
		// Wrecks are counted out to one block beyond the casing cube on every side.
		for (int x = -4; x <= 6; x++) for (int y = -4; y <= 6; y++) for (int z = -4; z <= 6; z++)
			if (LEVEL.getBlockEntity(o.offset(x, y, z)) instanceof PWRWreckBlockEntity) wrecks++;
		assertTrue(wrecks > 0);
		clearAround(o, 300);
	}

	@Test
	void anUncasedReactorFailsMildlyIntoRadonAndABlast() {
		BlockPos o = new BlockPos(35_000, 100, 2400);
		PWRTerminalBlockEntity terminal = reactor(o, false);
		PWRStorage storage = terminal.gathered();
		// The hot tank is full and the cold one holds only 1000, leaving the heat from the fuel
		// little room.
		storage.coolant.tanks[1].setFill(storage.coolant.tanks[1].getMaxFill());
		storage.coolant.tanks[0].setFill(1_000);
		// No casing: toughness 0, no emergency tank, the first overflow fails the reactor at level 1.
		assertEquals(0, storage.coolant.tanks[2].getMaxFill());
		fuel(o, 0, new ItemStack(CursedItems.CYTAVO_ROD_PO210BE.get()));
		for (int t = 0; t < 400 && !storage.failureSpent(); t++) tick(1);
		assertTrue(storage.failureSpent());
		// No debris appears within 40 blocks, unlike the cased failure.
		assertEquals(0, LEVEL.getEntitiesOfClass(PWRDebrisEntity.class, new AABB(o).inflate(40), e -> true).size());
		// Level 1: the channels (and conductors) turn to radon gas before a blast; nothing is flung out.
		for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 3; z += 2)
			assertFalse(LEVEL.getBlockState(o.offset(x, y, z)).getBlock() instanceof PWRPart);
		clearAround(o, 100);
	}
}
