package com.cytavo.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.network.FFConductor;
import com.cytavo.blockentity.network.FFContracts;
import com.cytavo.blockentity.network.FFDuctBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFluidPortBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.blocks.machine.turbine.TurbinePowerPortBlock;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;
import com.hbm.blockentity.ChunkPublication;
import com.hbm.capability.ForeignBridges;
import com.hbm.inventory.fluid.NTMFluids;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import team.reborn.energy.api.EnergyStorage;

import org.junit.jupiter.api.Test;

/** Owned ports with staged transfers, position contracts and cell faces, in band K=9 (x 96000..). */
class CapabilitiesTest {
	private static final long MB = 81;

	@Test
	void ownedFluidPortStagesTransfersUntilTheTransactionCommits() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(96000, 100, 0);
		level.setBlock(pos, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) level.getBlockEntity(pos);
		Storage<FluidVariant> face = null;
		for (Direction side : Direction.values()) {
			face = FluidStorage.SIDED.find(level, pos, side);
			if (face != null && face.supportsInsertion()) break;
		}
		assertNotNull(face, "the boiler takes water on one of its faces");
		FluidVariant water = FluidVariant.of(NTMFluids.WATER);

		// aborted: staged only, the tank never sees it
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(1000 * MB, face.insert(water, 1000 * MB + 40, tx));
			assertEquals(0, boiler.input.getFill());
		}
		assertEquals(0, boiler.input.getFill());
		// a nested abort rolls back its part only
		try (Transaction tx = Transaction.openOuter()) {
			face.insert(water, 300 * MB, tx);
			try (Transaction nested = tx.openNested()) {
				face.insert(water, 200 * MB, nested);
			}
			tx.commit();
		}
		assertEquals(300, boiler.input.getFill());
		// steam is not water: refused
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(0, face.insert(FluidVariant.of(NTMFluids.STEAM), 100 * MB, tx));
		}
		// the output tank gives through the face, committed
		boiler.output.setFill(500);
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(200 * MB, face.extract(FluidVariant.of(boiler.output.getTankType()), 200 * MB, tx));
			tx.commit();
		}
		assertEquals(300, boiler.output.getFill());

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
		assertEquals(400, boiler.input.getFill());
	}

	/** A turbine component facing west (shaft running east) with its shaft line at the position. */
	private static <T> T component(ServerLevel level, Block block, BlockPos shaft, Class<T> type) {
		TurbineComponentBlock component = (TurbineComponentBlock) block;
		BlockPos core = shaft.below(component.part().shaftHeight());
		component.placeAssembled(level, core, Direction.WEST);
		return assertInstanceOf(type, level.getBlockEntity(core));
	}

	@Test
	void ownedEnergyPortStagesExtractionUntilTheTransactionCommits() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		// a running turbine: hot steam in, spent steam off
		BlockPos at = new BlockPos(97000, 100, 0);
		TurbineCoreBlockEntity core = component(level, CursedBlocks.MODULAR_TURBINE_CORE.get(), at, TurbineCoreBlockEntity.class);
		component(level, CursedBlocks.MODULAR_TURBINE_SHAFT.get(), at.east(1), TurbineComponentBlockEntity.class);
		TurbineFluidPortBlockEntity steam = component(level, CursedBlocks.MODULAR_TURBINE_3X3_PORT_TOP.get(), at.east(2), TurbineFluidPortBlockEntity.class);
		for (int i = 3; i <= 5; i++) component(level, CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(i), TurbineComponentBlockEntity.class);
		component(level, CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), at.east(7), TurbineComponentBlockEntity.class);
		ServerPlayer fitter = new ServerPlayer(level, "capabilities_fitter");
		fitter.setPos(at.getX() + .5, at.getY() + 4, at.getZ() + .5);
		level.addFreshEntity(fitter);
		ItemStack identifier = new ItemStack(ModItems.FLUID_IDENTIFIER.get());
		identifier.set(ModDataComponents.FLUID_IDENTIFIER.get(), new FluidIdentifierData(NTMFluids.HOTSTEAM, NTMFluids.HOTSTEAM));
		BlockPos steamCore = steam.getBlockPos();
		level.getBlockState(steamCore).useItemOn(identifier, level, fitter, InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(steamCore), Direction.UP, steamCore, false));
		level.getBlockState(core.getBlockPos()).useWithoutItem(level, fitter, new BlockHitResult(Vec3.atCenterOf(core.getBlockPos()), Direction.UP, core.getBlockPos(), false));
		assertTrue(core.assembled());
		// the power port against the core hands power out westwards
		BlockPos portPos = core.getBlockPos().west();
		level.setBlock(portPos, CursedBlocks.MODULAR_TURBINE_PORT.get().defaultBlockState().setValue(TurbinePowerPortBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
		for (int t = 0; t < 400 && core.getPower() < 10_000; t++) {
			steam.transferFluid(NTMFluids.HOTSTEAM, DataComponentPatch.EMPTY, 0, 2_000);
			steam.useUpFluid(NTMFluids.STEAM, DataComponentPatch.EMPTY, 0, steam.getSendingTanks()[0].getFill());
			server.tickServer(() -> true);
		}
		assertTrue(core.getPower() >= 10_000, "power " + core.getPower());
		EnergyStorage port = EnergyStorage.SIDED.find(level, portPos, Direction.WEST);
		assertNotNull(port);
		assertNull(EnergyStorage.SIDED.find(level, portPos, Direction.EAST), "only its facing side");
		assertFalse(port.supportsInsertion());

		long before = core.getPower(), fe = EnergyConversion.feFromHe(1000);
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(fe, port.extract(fe, tx));
			assertEquals(before, core.getPower(), "staged, not taken yet");
		}
		assertEquals(before, core.getPower());
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(fe, port.extract(fe, tx));
			tx.commit();
		}
		assertEquals(before - 1000, core.getPower());
		// the port is retired with its turbine's stage: nothing more comes out
		level.setBlock(core.getBlockPos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		server.tickServer(() -> true);
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(0, port.extract(fe, tx));
		}
		fitter.discard();
	}

	@Test
	void positionContractsResolveTheirCarriers() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(96100, 100, 0);
		level.setBlock(pos, CursedBlocks.FF_DUCT.get().defaultBlockState(), Block.UPDATE_ALL);
		FFConductor duct = FFContracts.CONDUCTOR.at(level, pos, level.getBlockState(pos), Direction.NORTH);
		assertInstanceOf(FFDuctBlockEntity.class, duct);
		assertNull(FFContracts.CONDUCTOR.at(level, pos), "asked from no side, a conductor doesn't connect");
		assertNull(FFContracts.RECEIVER.at(level, pos, level.getBlockState(pos), Direction.NORTH), "a duct is no receiver");
		assertNull(FFContracts.CONDUCTOR.at(level, pos.east(), level.getBlockState(pos.east()), Direction.NORTH));
		var cache = FFContracts.CONDUCTOR.cacheAt(level, pos, Direction.UP);
		assertEquals(duct, cache.find());
		level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertNull(cache.find());
		assertThrows(IllegalArgumentException.class, () -> CursedContract.of(Identifier.parse("cytavo:ff_conductor"), FFConductor.class));
	}

	/** A face that keeps whether its cell is live, as the ports do. */
	private static final class Live implements CellFaces.Face {
		boolean live = true;
		int resumed;

		@Override public void cellSuspended() { live = false; }
		@Override public void cellResumed() { live = true; resumed++; }
	}

	@Test
	void cellFacesHearTheirChunksUnloadAndLoad() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos cell = new BlockPos(96200, 64, 0), elsewhere = new BlockPos(96240, 64, 0);
		level.getChunk(cell);
		level.getChunk(elsewhere);
		Live face = new Live(), other = new Live();
		CellFaces faces = CellFaces.of(level);
		assertTrue(faces.file(cell, face), "its chunk is loaded");
		ChunkPos chunk = new ChunkPos(cell.getX() >> 4, cell.getZ() >> 4);
		ChunkPublication.demote(level, new ChunkPos(elsewhere.getX() >> 4, 0));
		assertTrue(face.live);
		ChunkPublication.demote(level, chunk);
		assertFalse(face.live);
		assertFalse(faces.file(cell.above(), other), "its chunk is unloaded");
		ChunkPublication.promoteNow(level, level.getChunk(cell));
		assertTrue(face.live && other.resumed > 0);
		// a face that left hears nothing more
		faces.leave(cell, face);
		ChunkPublication.demote(level, chunk);
		assertTrue(face.live);
		assertFalse(other.live);
		ChunkPublication.promoteNow(level, level.getChunk(cell));
		ChunkPublication.promoteNow(level, level.getChunk(elsewhere));
		// a cell in the host's own chunk is never remote
		level.setBlock(cell, CursedBlocks.FF_DUCT.get().defaultBlockState(), Block.UPDATE_ALL);
		assertFalse(CellFaces.remote(level, level.getBlockEntity(cell), cell.east()));
		assertTrue(CellFaces.remote(level, level.getBlockEntity(cell), elsewhere));
	}
}
