/*
 * Exercises the Fabric transfer-API faces the addon puts on machine ports: sided fluid storages on
 * the HP boiler and on a turbine fluid port, and a Tech Reborn energy storage on a turbine power
 * port. Each test moves fluid or energy inside transactions. It checks that nothing moves before
 * commit and that an abort rolls everything back, then reads the machine's own tanks or power. MB
 * converts between the API's droplets and the machines' whole millibuckets. ForeignBridges sever
 * and rearm show a face held by a caller going inert and then working again.
 */
package com.cytavo.fabric.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFluidPortBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineTesting;
import com.cytavo.blocks.CursedBlocks;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.capability.ForeignBridges;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import team.reborn.energy.api.EnergyStorage;

import org.junit.jupiter.api.Test;

/**
 * The owned ports answer as transfer-API storages and Tech Reborn energy through the addon's faces,
 * staging what moves until the transaction commits (x 80000..89999).
 */
class CursedFabricFacesTest {
	/**
	 * Fabric counts fluid in droplets, 81000 to the bucket, so one millibucket is 81 droplets.
	 */
	static final long MB = 81;
	static final MinecraftServer SERVER = TestServer.get();
	static final ServerLevel LEVEL = SERVER.overworld();

	/**
	 * Collects every view the storage iterates, in iteration order.
	 */
	static List<StorageView<FluidVariant>> views(Storage<FluidVariant> face) {
		List<StorageView<FluidVariant>> views = new ArrayList<>();
		face.iterator().forEachRemaining(views::add);
		return views;
	}

	@Test
	void fluidFacesAreOnePerSideOverOneStagingAndMoveWholeMillibuckets() {
		BlockPos pos = new BlockPos(80200, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) LEVEL.getBlockEntity(pos);
		Direction side = null;
		// Keeps the last direction that has a face; if the boiler exposes none, side stays null.
		for (Direction candidate : Direction.values())
			if (FluidStorage.SIDED.find(LEVEL, pos, candidate) != null) side = candidate;
		assertNotNull(side, "the boiler's core has an open side");
		// whole is the storage asked for with no side.
		Storage<FluidVariant> face = FluidStorage.SIDED.find(LEVEL, pos, side), whole = FluidStorage.SIDED.find(LEVEL, pos, null);
		// Asking again for the same side returns the same object.
		assertSame(face, FluidStorage.SIDED.find(LEVEL, pos, side));
		assertNotSame(face, whole);
		FluidVariant water = FluidVariant.of(NTMFluids.WATER);

		// aborted: staged only, the tank never sees it
		try (Transaction tx = Transaction.openOuter()) {
			// Offered 1000 mB plus 40 droplets, the face takes 1000 mB and leaves the 40 with the
			// caller. The transaction then closes without a commit.
			assertEquals(1000 * MB, face.insert(water, 1000 * MB + 40, tx));
		}
		assertEquals(0, boiler.input.getFill());
		try (Transaction tx = Transaction.openOuter()) {
			// under one millibucket nothing moves; the droplets past whole millibuckets stay with the caller
			assertEquals(0, face.insert(water, MB - 1, tx));
			// The staged total grows 0 + 2 + 3 = 5 mB; the nested 200 mB is rolled back and the
			// steam is refused.
			assertEquals(2 * MB, face.insert(water, 2 * MB + 40, tx));
			assertEquals(3 * MB, whole.insert(water, 3 * MB, tx));
			// a nested abort rolls back its part only; steam is not water: refused
			try (Transaction nested = tx.openNested()) {
				face.insert(water, 200 * MB, nested);
			}
			assertEquals(0, face.insert(FluidVariant.of(NTMFluids.STEAM), 100 * MB, tx));
			// both faces stage on the one machine: each reads the other's part before the commit
			StorageView<FluidVariant> input = views(face).getFirst();
			assertEquals(5 * MB, input.getAmount());
			assertEquals(water, input.getResource());
			assertEquals(0, boiler.input.getFill());
			tx.commit();
		}
		// The commit turns the staged 5 × 81 droplets into 5 mB in the input tank.
		assertEquals(5, boiler.input.getFill());
		List<StorageView<FluidVariant>> tanks = views(whole);
		// The side-less storage lists the input tank first, then the output tank.
		assertEquals(2, tanks.size());
		assertEquals(boiler.input.getMaxFill() * MB, tanks.get(0).getCapacity());
		assertEquals(0, tanks.get(1).getAmount());

		// a tank's view gives what that tank holds; the face gives from the output tank
		boiler.output.setFill(50);
		FluidVariant out = FluidVariant.of(boiler.output.getTankType());
		try (Transaction tx = Transaction.openOuter()) {
			// The input tank's view holds none of the output fluid, so it gives nothing. The
			// output tank's view gives 30 mB and the face another 15, leaving 50 - 30 - 15 = 5.
			assertEquals(0, tanks.get(0).extract(out, 30 * MB, tx));
			assertEquals(30 * MB, tanks.get(1).extract(out, 30 * MB, tx));
			assertEquals(15 * MB, face.extract(out, 15 * MB, tx));
			tx.commit();
		}
		assertEquals(5, boiler.output.getFill());

		// severed (the machine's foreign access cut), the face is inert until rearmed
		ForeignBridges.of(boiler).sever();
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(0, face.insert(water, 100 * MB, tx));
		}
		ForeignBridges.of(boiler).rearm(boiler);
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(100 * MB, face.insert(water, 100 * MB, tx));
			tx.commit();
		}
		// That is 5 mB from before plus the 100 mB just committed.
		assertEquals(105, boiler.input.getFill());
	}

	@Test
	void anAssembledTurbinesFluidPortFillsAndDrainsItsStageTanks() {
		// assembled builds a complete turbine at that position and returns its fluid port.
		TurbineFluidPortBlockEntity port = TurbineTesting.assembled(new BlockPos(81000, 100, 200));
		Storage<FluidVariant> face = FluidStorage.SIDED.find(LEVEL, port.getBlockPos(), Direction.UP);
		assertNotNull(face, "the port answers through the transfer API");
		FluidTankNTM in = port.getReceivingTanks()[0], out = port.getSendingTanks()[0];
		FluidVariant hot = FluidVariant.of(NTMFluids.HOTSTEAM), spent = FluidVariant.of(out.getTankType());
		// The output tank starts at 50 mB, so after the commit the input holds 100 and the output
		// 50 - 30 = 20.
		out.setFill(50);
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(100 * MB, face.insert(hot, 100 * MB, tx));
			assertEquals(30 * MB, face.extract(spent, 30 * MB, tx));
			tx.commit();
		}
		assertEquals(100, in.getFill());
		assertEquals(20, out.getFill());
		// rolled back: the tanks are as they were
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(50 * MB, face.insert(hot, 50 * MB, tx));
			assertEquals(20 * MB, face.extract(spent, 20 * MB, tx));
		}
		assertEquals(100, in.getFill());
		assertEquals(20, out.getFill());
	}

	@Test
	void energyFaceIsOneObjectThatStagesExtractionAndGoesInertWhileItsMachineIsSevered() {
		// a running turbine with its power port on the core's west side
		TurbineCoreBlockEntity core = TurbineTesting.running(new BlockPos(81000, 100, 0));
		BlockPos portPos = core.getBlockPos().west();
		// The face is found only from the port's west side, and the same object comes back each
		// time.
		EnergyStorage face = EnergyStorage.SIDED.find(LEVEL, portPos, Direction.WEST);
		assertSame(face, EnergyStorage.SIDED.find(LEVEL, portPos, Direction.WEST));
		assertNull(EnergyStorage.SIDED.find(LEVEL, portPos, Direction.EAST), "only its facing side");
		assertNull(EnergyStorage.SIDED.find(LEVEL, portPos, null), "asked from no side, the port is no storage");
		assertFalse(face.supportsInsertion());
		long power = core.getPower();
		// The face reports the core's HE power converted to FE.
		assertEquals(EnergyConversion.feFromHe(power), face.getAmount());
		assertEquals(EnergyConversion.feFromHe(core.getMaxPower()), face.getCapacity());

		// staged, not taken until the commit
		long fe = EnergyConversion.feFromHe(1000);
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(fe, face.extract(fe, tx));
			assertEquals(power, core.getPower());
		}
		assertEquals(power, core.getPower());
		// severed, the face held by a caller reads empty and gives nothing; rearmed, the same object works again
		ForeignBridges bridges = ForeignBridges.of(LEVEL.getBlockEntity(portPos));
		// The face below is the object fetched before severing; it now reads zero capacity and
		// gives nothing.
		bridges.sever();
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(0, face.getCapacity());
			assertEquals(0, face.extract(fe, tx));
		}
		bridges.rearm(LEVEL.getBlockEntity(portPos));
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(fe, face.extract(fe, tx));
			tx.commit();
		}
		assertEquals(power - 1000, core.getPower());
		// the port is retired with its turbine's stage: nothing more comes out
		LEVEL.setBlock(core.getBlockPos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		SERVER.tickServer(() -> true);
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(0, face.extract(fe, tx));
		}
	}
}
