/*
 * Builds the owned fluid and energy handlers by hand, with the same arguments CursedNeoForgeCaps
 * passes, and checks their behaviour as NeoForge handlers. Amounts are staged per transaction,
 * read back by the handler while open and written to the boiler's tanks or the turbine core's
 * power only when the root commits. Bad arguments throw, and out-of-range or wrong-kind requests
 * return 0. Severing a machine's bridges makes a handler already held read empty until rearm, and
 * the same instance then works again. Machines are placed near x 82000 and 83000.
 */
package com.cytavo.neoforge.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbinePowerPortBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineTesting;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.capability.OwnedEnergyStaging;
import com.cytavo.capability.OwnedFluidPort;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.capability.ForeignBridges;
import com.hbm.inventory.fluid.NTMFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/**
 * The owned ports as NeoForge resource and energy handlers, issued as CursedNeoForgeCaps
 * issues them: the boiler's native port per side, the turbine port's provider side (x 80000..89999).
 */
class OwnedHandlersNeoForgeTest {
	static final ServerLevel LEVEL = TestServer.get().overworld();

	@Test
	void fluidHandlerStagesUntilTheRootCommitsAndGoesEmptyWhileSevered() {
		BlockPos pos = new BlockPos(82000, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) LEVEL.getBlockEntity(pos);
		// No side is assumed: every direction is tried, and the last one that gives a port is
		// kept.
		Direction side = null;
		for (Direction candidate : Direction.values())
			if (boiler.nativeFluidPort(pos, boiler.getBlockState(), candidate) != null) side = candidate;
		assertNotNull(side, "the boiler's core has an open side");
		OwnedFluidPort port = boiler.nativeFluidPort(pos, boiler.getBlockState(), side);
		OwnedFluidHandler handler = OwnedFluidHandler.of(boiler, LEVEL, pos, side, port, boiler);
		// A second call with the same arguments returns the same instance, so a held handler and a
		// fresh one share staged state.
		assertSame(handler, OwnedFluidHandler.of(boiler, LEVEL, pos, side, port, boiler));
		FluidResource water = FluidResource.of(NTMFluids.WATER), steam = FluidResource.of(boiler.output.getTankType());

		assertEquals(2, handler.size());
		// Capacity for water in slot 0 is the input tank's maximum; slot 0 rejects steam as
		// invalid.
		assertEquals(boiler.input.getMaxFill(), handler.getCapacityAsLong(0, water));
		assertTrue(handler.isValid(0, water));
		assertFalse(handler.isValid(0, steam));
		// The transaction is null in both calls, so the empty resource and the negative amount are
		// rejected with IllegalArgumentException before any transaction is needed.
		assertThrows(IllegalArgumentException.class, () -> handler.insert(0, FluidResource.EMPTY, 10, null));
		assertThrows(IllegalArgumentException.class, () -> handler.insert(0, water, -1, null));
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(300, handler.insert(0, water, 300, tx));
			try (Transaction nested = Transaction.openNested(tx)) {
				// Inside the nested transaction the handler reads 300 + 200 = 500. Closing it
				// without a commit drops the 200 and leaves 300.
				assertEquals(200, handler.insert(0, water, 200, nested));
				assertEquals(500, handler.getAmountAsLong(0));
			}
			// staged: the handler reads it, the tank doesn't hold it until the root commits
			assertEquals(300, handler.getAmountAsLong(0));
			assertEquals(0, boiler.input.getFill());
			// Slot 2 is past the two slots, so it takes nothing and does not throw.
			assertEquals(0, handler.insert(2, water, 100, tx));
			tx.commit();
		}
		// Only now, after the root commit, does the tank take the 300.
		assertEquals(300, boiler.input.getFill());
		boiler.output.setFill(50);
		try (Transaction tx = Transaction.openRoot()) {
			// Steam can't be extracted from the input slot; from slot 1, 50 less 30 leaves 20.
			assertEquals(0, handler.extract(0, steam, 30, tx));
			assertEquals(30, handler.extract(1, steam, 30, tx));
			tx.commit();
		}
		assertEquals(20, boiler.output.getFill());

		// severed, the handler a caller holds reads empty; rearmed, the same one works again
		ForeignBridges.of(boiler).sever();
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(0, handler.size());
			assertEquals(0, handler.insert(0, water, 100, tx));
		}
		ForeignBridges.of(boiler).rearm(boiler);
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(100, handler.insert(0, water, 100, tx));
			tx.commit();
		}
		// 300 already in plus the 100 taken after rearm gives 400.
		assertEquals(400, boiler.input.getFill());
	}

	@Test
	void energyHandlerGivesThePortsPowerOnlyWhenTheRootCommits() {
		TurbineCoreBlockEntity core = TurbineTesting.running(new BlockPos(83000, 100, 0));
		// the port hands power out on its facing side only: a provider, no receiver
		TurbinePowerPortBlockEntity port = (TurbinePowerPortBlockEntity) LEVEL.getBlockEntity(core.getBlockPos().west());
		// A provider port: insert always gives 0, and only extraction on the facing WEST side
		// moves power.
		OwnedEnergyHandler handler = OwnedEnergyHandler.of(OwnedEnergyStaging.portOf(port), port, null, port, Direction.WEST);
		assertSame(handler, OwnedEnergyHandler.of(OwnedEnergyStaging.portOf(port), port, null, port, Direction.WEST));
		long power = core.getPower();
		int fe = (int) EnergyConversion.feFromHe(1000);
		// The handler reports the core's HE power converted to FE.
		assertEquals(EnergyConversion.feFromHe(power), handler.getAmountAsLong());
		assertThrows(IllegalArgumentException.class, () -> handler.extract(-1, null));
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(0, handler.insert(fe, tx));
			assertEquals(fe, handler.extract(fe, tx));
			// Extraction is only staged while the transaction is open; the core still holds all
			// its power.
			assertEquals(power, core.getPower(), "staged, not taken yet");
		}
		assertEquals(power, core.getPower());
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(fe, handler.extract(fe, tx));
			tx.commit();
		}
		// The committed extract of fe takes exactly 1000 HE from the core.
		assertEquals(power - 1000, core.getPower());
		// severed, the held handler reads empty
		ForeignBridges.of(port).sever();
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(0, handler.getAmountAsLong());
			assertEquals(0, handler.extract(fe, tx));
		}
		// Rearmed so the port works again for anything else using the shared level.
		ForeignBridges.of(port).rearm(port);
	}
}
