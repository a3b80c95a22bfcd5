/*
 * Places addon machines in the overworld and reaches them only through the level's NeoForge fluid
 * and energy capabilities, never through the block entities' own methods. It then checks that the
 * block entities' tanks and power changed by exactly what the transactions committed. The boiler
 * and an assembled turbine port expose input and output tank slots; the heatex's own store shows
 * commit and rollback at each nesting level. Energy goes into the heatex and out of a running
 * turbine's power port, converted between HE and FE. Each machine sits at its own z near x 84000,
 * which keeps them apart.
 */
package com.cytavo.neoforge.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFluidPortBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineTesting;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.fluid.CursedFluids;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/**
 * The level's fluid and energy capabilities reach the addon's machines, as the host
 * registers them at the start and MixinNeoForgeCaps hands them to CursedNeoForgeCaps.
 */
class CursedNeoForgeCapsTest {
	/**
	 * One overworld shared by all three tests; their machines are kept apart by position.
	 */
	static final ServerLevel LEVEL = TestServer.get().overworld();

	@Test
	void fluidGoesInAndOutThroughTheLevel() {
		// the boiler's port: water in, steam out
		BlockPos pos = new BlockPos(84000, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) LEVEL.getBlockEntity(pos);
		// The capability is asked for on the north face of the boiler's block; slot 0 of the
		// handler is the water input and slot 1 the steam output.
		ResourceHandler<FluidResource> face = LEVEL.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.NORTH);
		assertNotNull(face);
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(300, face.insert(0, FluidResource.of(NTMFluids.WATER), 300, tx));
			tx.commit();
		}
		assertEquals(300, boiler.input.getFill());
		// The output is filled directly so there is something to drain: 50 less the 30 extracted
		// leaves 20.
		boiler.output.setFill(50);
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(30, face.extract(1, FluidResource.of(boiler.output.getTankType()), 30, tx));
			tx.commit();
		}
		assertEquals(20, boiler.output.getFill());

		// the heatex's native store (the transfer API's): each NeoForge level commits or rolls back its part
		BlockPos at = new BlockPos(84000, 100, 100);
		LEVEL.setBlock(at, CursedBlocks.COOLANT_HEATEX.get().defaultBlockState(), Block.UPDATE_ALL);
		CoolantHeatexBlockEntity heatex = (CoolantHeatexBlockEntity) LEVEL.getBlockEntity(at);
		ResourceHandler<FluidResource> store = LEVEL.getCapability(Capabilities.Fluid.BLOCK, at, Direction.UP);
		FluidResource salt = FluidResource.of(CursedFluids.fluoride());
		// Two slots, input first; slot 1 is the output, which refuses extraction.
		assertEquals(2, store.size());
		try (Transaction tx = Transaction.openRoot()) {
			// 100 goes in under the root. The first nested 50 is closed without a commit and is
			// dropped; the second nested 20 is committed into the root, so the root sees 100 + 20
			// = 120.
			assertEquals(100, store.insert(0, salt, 100, tx));
			try (Transaction nested = Transaction.openNested(tx)) {
				assertEquals(50, store.insert(0, salt, 50, nested));
			}
			try (Transaction nested = Transaction.openNested(tx)) {
				assertEquals(20, store.insert(0, salt, 20, nested));
				nested.commit();
			}
			assertEquals(120, store.getAmountAsLong(0));
			assertEquals(0, store.extract(1, salt, 10, tx), "the output is read-only");
			tx.commit();
		}
		assertEquals(120, heatex.ffInputA.contents().amount());
		// Closed without a commit, this 10 is rolled back, so the tank still holds 120 afterwards.
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(10, store.insert(0, salt, 10, tx));
		}
		assertEquals(120, heatex.ffInputA.contents().amount());
		// The root transaction is closed, and no transaction of the Fabric transfer API is left
		// open either.
		assertFalse(net.fabricmc.fabric.api.transfer.v1.transaction.Transaction.isOpen());
	}

	@Test
	void anAssembledTurbinesFluidPortFillsAndDrainsItsStageTanks() {
		// The helper returns the fluid port of a turbine that is already assembled; the port's
		// tank arrays hold its stage's input and output.
		TurbineFluidPortBlockEntity port = TurbineTesting.assembled(new BlockPos(84000, 100, 400));
		ResourceHandler<FluidResource> face = LEVEL.getCapability(Capabilities.Fluid.BLOCK, port.getBlockPos(), Direction.UP);
		assertNotNull(face, "the port answers through the level's capability");
		FluidTankNTM in = port.getReceivingTanks()[0], out = port.getSendingTanks()[0];
		FluidResource hot = FluidResource.of(NTMFluids.HOTSTEAM), spent = FluidResource.of(out.getTankType());
		out.setFill(50);
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(100, face.insert(0, hot, 100, tx));
			assertEquals(30, face.extract(1, spent, 30, tx));
			tx.commit();
		}
		assertEquals(100, in.getFill());
		assertEquals(20, out.getFill());
		// rolled back: the tanks are as they were
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(50, face.insert(0, hot, 50, tx));
			assertEquals(20, face.extract(1, spent, 20, tx));
		}
		assertEquals(100, in.getFill());
		assertEquals(20, out.getFill());
	}

	@Test
	void energyGoesInAndOutThroughTheLevel() {
		// the heatex takes power on its faces
		BlockPos at = new BlockPos(84000, 100, 200);
		LEVEL.setBlock(at, CursedBlocks.COOLANT_HEATEX.get().defaultBlockState(), Block.UPDATE_ALL);
		CoolantHeatexBlockEntity heatex = (CoolantHeatexBlockEntity) LEVEL.getBlockEntity(at);
		EnergyHandler in = LEVEL.getCapability(Capabilities.Energy.BLOCK, at, Direction.UP);
		// fe is 100 HE converted to FE; the same amount is used on both machines so each check is
		// exactly 100 HE.
		int fe = (int) EnergyConversion.feFromHe(100);
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(fe, in.insert(fe, tx));
			// The heatex only takes power, so extracting through the same face returns 0.
			assertEquals(0, in.extract(fe, tx));
			tx.commit();
		}
		assertEquals(100, heatex.getPower());

		// the turbine's power port gives it out on its facing side
		TurbineCoreBlockEntity core = TurbineTesting.running(new BlockPos(84000, 100, 300));
		// The power port is the block west of the core, and it is asked on its WEST face, the side
		// it gives power out on.
		EnergyHandler out = LEVEL.getCapability(Capabilities.Energy.BLOCK, core.getBlockPos().west(), Direction.WEST);
		long power = core.getPower();
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(fe, out.extract(fe, tx));
			tx.commit();
		}
		// Taking fe out draws exactly 100 HE from the core.
		assertEquals(power - 100, core.getPower());
	}
}
