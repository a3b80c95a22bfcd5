/*
 * Builds a Zirnox reactor with ZirnoxTest.reactor and places an LWR signal port. It then asks CC:
 * Tweaked's PeripheralLookup for the peripheral on one side of each and calls its methods
 * directly. The water fill set on the reactor must come back through the peripheral, and a master
 * control level set through the port must read back unchanged.
 */
package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.pwr.PWRComputerPeripheral;
import com.cytavo.blocks.CursedBlocks;
import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;

import dan200.computercraft.api.peripheral.PeripheralLookup;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** With CC: Tweaked there, a computer beside the addon's machines finds their peripherals as CC looks them up. */
class ComputerPeripheralsTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	@Test
	void aComputerBesideTheZirnoxOrThePwrPortReachesTheAddonsPeripherals() throws Exception {
		BlockPos zirnox = new BlockPos(111_300, 100, 0);
		ReactorZirnoxBlockEntity reactor = ZirnoxTest.reactor(zirnox);
		reactor.water.setFill(1234);
		CursedZirnoxPeripheral peripheral = assertInstanceOf(CursedZirnoxPeripheral.class, PeripheralLookup.get().find(LEVEL, zirnox, Direction.WEST));
		// The getters return Object arrays, and the fill comes back as the same int that was set.
		assertArrayEquals(new Object[] { 1234 }, peripheral.getWater());

		BlockPos port = new BlockPos(111_400, 100, 0);
		LEVEL.setBlock(port, CursedBlocks.LWR_SIGNAL.get().defaultBlockState(), Block.UPDATE_ALL);
		PWRComputerPeripheral pwr = assertInstanceOf(PWRComputerPeripheral.class, PeripheralLookup.get().find(LEVEL, port, Direction.EAST));
		pwr.setMasterControl(40);
		// Set as the int 40 and read back as 40.0, so the control level is held as a double.
		assertArrayEquals(new Object[] { 40.0 }, pwr.getMasterControl());
	}
}
