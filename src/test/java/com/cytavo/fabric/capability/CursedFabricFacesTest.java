package com.cytavo.fabric.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFluidPortBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.blocks.machine.turbine.TurbinePowerPortBlock;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.capability.ForeignBridges;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;
import com.hbm.items.machine.FluidIdentifierData;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import team.reborn.energy.api.EnergyStorage;

import org.junit.jupiter.api.Test;

/** Job 4 (Fabric): the owned ports answer as transfer-API storages and Tech Reborn energy through the addon's faces (band K=8). */
class CursedFabricFacesTest {
	static final long MB = 81;
	static final MinecraftServer SERVER = TestServer.get();
	static final ServerLevel LEVEL = SERVER.overworld();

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
		for (Direction candidate : Direction.values())
			if (FluidStorage.SIDED.find(LEVEL, pos, candidate) != null) side = candidate;
		assertNotNull(side, "the boiler's core has an open side");
		Storage<FluidVariant> face = FluidStorage.SIDED.find(LEVEL, pos, side), whole = FluidStorage.SIDED.find(LEVEL, pos, null);
		assertSame(face, FluidStorage.SIDED.find(LEVEL, pos, side));
		assertNotSame(face, whole);
		FluidVariant water = FluidVariant.of(NTMFluids.WATER);

		try (Transaction tx = Transaction.openOuter()) {
			// under one millibucket nothing moves; the droplets past whole millibuckets stay with the caller
			assertEquals(0, face.insert(water, MB - 1, tx));
			assertEquals(2 * MB, face.insert(water, 2 * MB + 40, tx));
			assertEquals(3 * MB, whole.insert(water, 3 * MB, tx));
			// both faces stage on the one machine: each reads the other's part before the commit
			StorageView<FluidVariant> input = views(face).getFirst();
			assertEquals(5 * MB, input.getAmount());
			assertEquals(water, input.getResource());
			assertEquals(0, boiler.input.getFill());
			tx.commit();
		}
		assertEquals(5, boiler.input.getFill());
		List<StorageView<FluidVariant>> tanks = views(whole);
		assertEquals(2, tanks.size());
		assertEquals(boiler.input.getMaxFill() * MB, tanks.get(0).getCapacity());
		assertEquals(0, tanks.get(1).getAmount());

		// a tank's view gives what that tank holds
		boiler.output.setFill(50);
		FluidVariant out = FluidVariant.of(boiler.output.getTankType());
		try (Transaction tx = Transaction.openOuter()) {
			assertEquals(0, tanks.get(0).extract(out, 30 * MB, tx));
			assertEquals(30 * MB, tanks.get(1).extract(out, 30 * MB, tx));
			tx.commit();
		}
		assertEquals(20, boiler.output.getFill());
	}

	/** A turbine component facing west (shaft running east) with its shaft line at the position. */
	static <T> T component(Block block, BlockPos shaft, Class<T> type) {
		TurbineComponentBlock component = (TurbineComponentBlock) block;
		BlockPos core = shaft.below(component.part().shaftHeight());
		component.placeAssembled(LEVEL, core, Direction.WEST);
		return assertInstanceOf(type, LEVEL.getBlockEntity(core));
	}

	@Test
	void energyFaceIsOneObjectThatGoesInertWhileItsMachineIsSevered() {
		// a running turbine with its power port on the core's west side
		BlockPos at = new BlockPos(81000, 100, 0);
		TurbineCoreBlockEntity core = component(CursedBlocks.MODULAR_TURBINE_CORE.get(), at, TurbineCoreBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_SHAFT.get(), at.east(1), TurbineComponentBlockEntity.class);
		TurbineFluidPortBlockEntity steam = component(CursedBlocks.MODULAR_TURBINE_3X3_PORT_TOP.get(), at.east(2), TurbineFluidPortBlockEntity.class);
		for (int i = 3; i <= 5; i++) component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(i), TurbineComponentBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), at.east(7), TurbineComponentBlockEntity.class);
		ServerPlayer fitter = new ServerPlayer(LEVEL, "parth_fitter");
		fitter.setPos(at.getX() + .5, at.getY() + 4, at.getZ() + .5);
		LEVEL.addFreshEntity(fitter);
		ItemStack identifier = new ItemStack(ModItems.FLUID_IDENTIFIER.get());
		identifier.set(ModDataComponents.FLUID_IDENTIFIER.get(), new FluidIdentifierData(NTMFluids.HOTSTEAM, NTMFluids.HOTSTEAM));
		BlockPos steamCore = steam.getBlockPos(), corePos = core.getBlockPos();
		LEVEL.getBlockState(steamCore).useItemOn(identifier, LEVEL, fitter, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(steamCore), Direction.UP, steamCore, false));
		LEVEL.getBlockState(corePos).useWithoutItem(LEVEL, fitter, new BlockHitResult(Vec3.atCenterOf(corePos), Direction.UP, corePos, false));
		fitter.discard();
		BlockPos portPos = corePos.west();
		LEVEL.setBlock(portPos, CursedBlocks.MODULAR_TURBINE_PORT.get().defaultBlockState().setValue(TurbinePowerPortBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
		for (int t = 0; t < 400 && core.getPower() < 10_000; t++) {
			steam.transferFluid(NTMFluids.HOTSTEAM, DataComponentPatch.EMPTY, 0, 2_000);
			steam.useUpFluid(NTMFluids.STEAM, DataComponentPatch.EMPTY, 0, steam.getSendingTanks()[0].getFill());
			SERVER.tickServer(() -> true);
		}
		assertTrue(core.getPower() >= 10_000, "power " + core.getPower());

		EnergyStorage face = EnergyStorage.SIDED.find(LEVEL, portPos, Direction.WEST);
		assertSame(face, EnergyStorage.SIDED.find(LEVEL, portPos, Direction.WEST));
		assertNull(EnergyStorage.SIDED.find(LEVEL, portPos, null), "asked from no side, the port is no storage");
		long power = core.getPower();
		assertEquals(EnergyConversion.feFromHe(power), face.getAmount());
		assertEquals(EnergyConversion.feFromHe(core.getMaxPower()), face.getCapacity());

		// severed, the face held by a caller reads empty and gives nothing; rearmed, the same object works again
		ForeignBridges bridges = ForeignBridges.of(LEVEL.getBlockEntity(portPos));
		bridges.sever();
		long fe = EnergyConversion.feFromHe(1000);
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
	}
}
