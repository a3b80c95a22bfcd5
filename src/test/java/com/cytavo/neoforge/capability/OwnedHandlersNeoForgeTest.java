package com.cytavo.neoforge.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFluidPortBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbinePowerPortBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.blocks.machine.turbine.TurbinePowerPortBlock;
import com.cytavo.capability.OwnedEnergyStaging;
import com.cytavo.capability.OwnedFluidPort;
import com.hbm.api.energymk2.EnergyConversion;
import com.hbm.capability.ForeignBridges;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;
import com.hbm.items.machine.FluidIdentifierData;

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
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/**
 * Job 4 (NeoForge): the owned ports as NeoForge resource and energy handlers, issued as CursedNeoForgeCaps
 * (out of the build, see README) issues them: the boiler's native port per side, the turbine port's provider side (band K=8).
 */
class OwnedHandlersNeoForgeTest {
	static final MinecraftServer SERVER = TestServer.get();
	static final ServerLevel LEVEL = SERVER.overworld();

	@Test
	void fluidHandlerStagesUntilTheRootCommitsAndGoesEmptyWhileSevered() {
		BlockPos pos = new BlockPos(82000, 100, 0);
		LEVEL.setBlock(pos, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) LEVEL.getBlockEntity(pos);
		Direction side = null;
		for (Direction candidate : Direction.values())
			if (boiler.nativeFluidPort(pos, boiler.getBlockState(), candidate) != null) side = candidate;
		assertNotNull(side, "the boiler's core has an open side");
		OwnedFluidPort port = boiler.nativeFluidPort(pos, boiler.getBlockState(), side);
		OwnedFluidHandler handler = OwnedFluidHandler.of(boiler, LEVEL, pos, side, port, boiler);
		assertSame(handler, OwnedFluidHandler.of(boiler, LEVEL, pos, side, port, boiler));
		FluidResource water = FluidResource.of(NTMFluids.WATER), steam = FluidResource.of(boiler.output.getTankType());

		assertEquals(2, handler.size());
		assertEquals(boiler.input.getMaxFill(), handler.getCapacityAsLong(0, water));
		assertTrue(handler.isValid(0, water));
		assertFalse(handler.isValid(0, steam));
		assertThrows(IllegalArgumentException.class, () -> handler.insert(0, FluidResource.EMPTY, 10, null));
		assertThrows(IllegalArgumentException.class, () -> handler.insert(0, water, -1, null));
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(300, handler.insert(0, water, 300, tx));
			try (Transaction nested = Transaction.openNested(tx)) {
				assertEquals(200, handler.insert(0, water, 200, nested));
				assertEquals(500, handler.getAmountAsLong(0));
			}
			// staged: the handler reads it, the tank doesn't hold it until the root commits
			assertEquals(300, handler.getAmountAsLong(0));
			assertEquals(0, boiler.input.getFill());
			assertEquals(0, handler.insert(2, water, 100, tx));
			tx.commit();
		}
		assertEquals(300, boiler.input.getFill());
		boiler.output.setFill(50);
		try (Transaction tx = Transaction.openRoot()) {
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
		assertEquals(400, boiler.input.getFill());
	}

	/** A turbine component facing west (shaft running east) with its shaft line at the position. */
	static <T> T component(Block block, BlockPos shaft, Class<T> type) {
		TurbineComponentBlock component = (TurbineComponentBlock) block;
		BlockPos core = shaft.below(component.part().shaftHeight());
		component.placeAssembled(LEVEL, core, Direction.WEST);
		return assertInstanceOf(type, LEVEL.getBlockEntity(core));
	}

	@Test
	void energyHandlerGivesThePortsPowerOnlyWhenTheRootCommits() {
		BlockPos at = new BlockPos(83000, 100, 0);
		TurbineCoreBlockEntity core = component(CursedBlocks.MODULAR_TURBINE_CORE.get(), at, TurbineCoreBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_SHAFT.get(), at.east(1), TurbineComponentBlockEntity.class);
		TurbineFluidPortBlockEntity steam = component(CursedBlocks.MODULAR_TURBINE_3X3_PORT_TOP.get(), at.east(2), TurbineFluidPortBlockEntity.class);
		for (int i = 3; i <= 5; i++) component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(i), TurbineComponentBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), at.east(7), TurbineComponentBlockEntity.class);
		ServerPlayer fitter = new ServerPlayer(LEVEL, "parth_neo_fitter");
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

		// the port hands power out on its facing side only: a provider, no receiver
		TurbinePowerPortBlockEntity port = (TurbinePowerPortBlockEntity) LEVEL.getBlockEntity(portPos);
		OwnedEnergyHandler handler = OwnedEnergyHandler.of(OwnedEnergyStaging.portOf(port), port, null, port, Direction.WEST);
		assertSame(handler, OwnedEnergyHandler.of(OwnedEnergyStaging.portOf(port), port, null, port, Direction.WEST));
		long power = core.getPower();
		int fe = (int) EnergyConversion.feFromHe(1000);
		assertEquals(EnergyConversion.feFromHe(power), handler.getAmountAsLong());
		assertThrows(IllegalArgumentException.class, () -> handler.extract(-1, null));
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(0, handler.insert(fe, tx));
			assertEquals(fe, handler.extract(fe, tx));
			assertEquals(power, core.getPower(), "staged, not taken yet");
		}
		assertEquals(power, core.getPower());
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(fe, handler.extract(fe, tx));
			tx.commit();
		}
		assertEquals(power - 1000, core.getPower());
		// severed, the held handler reads empty
		ForeignBridges.of(port).sever();
		try (Transaction tx = Transaction.openRoot()) {
			assertEquals(0, handler.getAmountAsLong());
			assertEquals(0, handler.extract(fe, tx));
		}
		ForeignBridges.of(port).rearm(port);
	}
}
