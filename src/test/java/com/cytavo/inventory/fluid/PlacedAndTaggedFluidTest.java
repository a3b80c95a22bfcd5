/*
 * Checks, in the shared test overworld, how the addon's placed fluids behave in the world and how
 * tagged fluids move between tanks. Each test works at its own distant x coordinate so its blocks
 * never meet another test's. The concrete test ticks the whole server until the spread appears.
 * The corium test drives random ticks by hand with a seeded RandomSource, so its outcome repeats.
 * The salt test moves fluid first through the loader's FluidStorage lookup on placed machines,
 * then through TaggedFluidTransfer between bare tanks.
 */
package com.cytavo.inventory.fluid;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.DebugFluidTankBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSREjectorBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.fluid.CursedConcreteBlock;
import com.cytavo.inventory.container.MenuTesting;
import com.hbm.blocks.ModBlocks;
import com.hbm.handler.radiation.RadiationSystemNT;

import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The addon's placed fluids flow and react in the world; tagged fluids move between tanks keeping their data. */
class PlacedAndTaggedFluidTest {
	/**
	 * Lays a square of bedrock centred on centre and at its height, 2 * radius + 1 blocks on a
	 * side: radius 3 gives 7x7.
	 */
	private static void floor(ServerLevel level, BlockPos centre, int radius) {
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++)
				level.setBlock(centre.offset(dx, 0, dz), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
	}

	@Test
	void placedConcreteFallsThenSpreadsItsQuantaOverTheFloor() {
		ServerLevel level = MenuTesting.level();
		BlockPos floor = new BlockPos(123000, 80, 8);
		floor(level, floor, 3);
		CursedConcreteBlock concrete = CursedBlocks.CYTAVO_CONCRETE_FLUID.get();
		level.setBlock(floor.above(3), concrete.defaultBlockState(), Block.UPDATE_ALL);
		// A freshly placed block holds the full 8 quanta.
		assertEquals(8, concrete.quanta(level.getBlockState(floor.above(3))));
		// Each flow step waits the fluid's 40-tick delay: two falls, then the spread on the floor. The floor is
		// looked at on the tick the spread reaches it: later steps, which random ticks bring forward, may set
		// sides into smooth concrete, and the centre then evens out again.
		for (int tick = 0; tick < 125 && level.getBlockState(floor.above().north()).isAir(); tick++) tick(1);
		// Both cells the concrete fell through must be empty again.
		assertTrue(level.getBlockState(floor.above(3)).isAir() && level.getBlockState(floor.above(2)).isAir());
		BlockState centre = level.getBlockState(floor.above());
		// The centre is checked only while it is still fluid. The 8 quanta split as 4 at the
		// centre plus 1 on each of the four sides: 4 + 4 × 1 = 8.
		if (centre.is(concrete)) assertEquals(4, concrete.quanta(centre));
		for (Direction side : Direction.Plane.HORIZONTAL) {
			BlockState beside = level.getBlockState(floor.above().relative(side));
			// Each side is either 1-quantum concrete or has already set into smooth concrete.
			assertTrue(beside.is(concrete) && concrete.quanta(beside) == 1 || beside.is(ModBlocks.CONCRETE_SMOOTH.get()), beside::toString);
		}
		assertTrue(centre.is(concrete) || centre.is(ModBlocks.CONCRETE_SMOOTH.get()));
		// The fall must end on the floor without replacing it.
		assertTrue(level.getBlockState(floor).is(Blocks.BEDROCK));
	}

	@Test
	void balefireCoriumQuenchesInWaterAndOtherwiseRadiatesAndSolidifies() {
		ServerLevel level = MenuTesting.level();
		BlockPos wet = new BlockPos(123200, 80, 8);
		level.setBlock(wet.east(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(wet, CursedBlocks.BALECORIUM_FLUID.get().defaultBlockState(), Block.UPDATE_ALL);
		// The check comes straight after setBlock with no tick, so the melt reacts with the water
		// to its east during placement itself.
		assertFalse(level.getBlockState(wet).is(CursedBlocks.BALECORIUM_FLUID.get()));

		// In a bedrock pit the melt mostly stays put: on its random ticks it radiates and sooner or later
		// sets into corium cobble, corium or zetalite ore. Bedrock only resists it (about one flow step in
		// 300 eats through the floor, on the block's own random), so a melt that sank is followed down.
		BlockPos pit = new BlockPos(123400, 80, 8);
		// A 3x3 bedrock floor under the pit, plus the four bedrock walls on the next line, closes
		// the melt in on all sides but the top.
		floor(level, pit.below(), 1);
		for (Direction side : Direction.Plane.HORIZONTAL) level.setBlock(pit.relative(side), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
		// This baseline reading lets the final assertion show that the melt added radiation.
		double before = RadiationSystemNT.getRadForCoord(level, pit);
		level.setBlock(pit, CursedBlocks.BALECORIUM_FLUID.get().defaultBlockState(), Block.UPDATE_ALL);
		// The fixed seed makes the random ticks, and so the outcome, repeat on every run.
		RandomSource random = RandomSource.create(8);
		BlockPos melt = pit;
		// Random ticks are called directly rather than waiting for the world to pick the block, at
		// most 200 of them and only while the cell still holds the fluid.
		for (int tick = 0; tick < 200 && level.getBlockState(melt).is(CursedBlocks.BALECORIUM_FLUID.get()); tick++) {
			level.getBlockState(melt).randomTick(level, melt, random);
			// An empty cell means the melt moved one block down, so the next tick goes to the
			// block below.
			if (level.getBlockState(melt).isAir()) melt = melt.below();
		}
		BlockState set = level.getBlockState(melt);
		assertTrue(set.is(ModBlocks.BLOCK_CORIUM_COBBLE.get()) || set.is(ModBlocks.BLOCK_CORIUM.get()) || set.is(CursedBlocks.ORE_CORIUM_ZETALITE.get()), set::toString);
		// The radiation is read at the original pit, not where the melt ended up.
		assertTrue(RadiationSystemNT.getRadForCoord(level, pit) > before);
	}

	@Test
	void taggedSaltMovesBetweenTanksWithItsMixture() {
		// Through the loader's fluid storage of placed machines, a parcel leaves an ejector for a tank
		// with its data; a fluid the source doesn't hold moves nothing.
		ServerLevel level = MenuTesting.level();
		BlockPos ejectorPos = new BlockPos(123600, 80, 8);
		BlockPos tankPos = ejectorPos.east(3);
		level.setBlock(ejectorPos, CursedBlocks.MSR_EJECTOR.get().defaultBlockState(), Block.UPDATE_ALL);
		MenuTesting.place("cytavo:test_ff_tank", tankPos);
		MSREjectorBlockEntity ejector = (MSREjectorBlockEntity) level.getBlockEntity(ejectorPos);
		DebugFluidTankBlockEntity tank = (DebugFluidTankBlockEntity) level.getBlockEntity(tankPos);
		// A parcel of 300 fluoride carrying a mixture of 0.25 u233 and heat 800.
		TaggedFluidStack salt = new TaggedFluidStack(CursedFluids.fluoride(), 300, LftrFluidData.create(Map.of("u233", 0.25), 800));
		ejector.tank.replace(salt);
		// The ejector is looked up with a null side, and the tank through its top face.
		var from = FluidStorage.SIDED.find(level, ejectorPos, null);
		var into = FluidStorage.SIDED.find(level, tankPos, Direction.UP);
		// The ejector holds no hot water, so asking for it moves 0.
		assertEquals(0, CursedTaggedFluidCapabilities.move(from, into, CursedFluids.hotWater(), 100));
		// Of 300, 120 move and 180 remain. withAmount shows that both halves keep the same mixture
		// and heat.
		assertEquals(120, CursedTaggedFluidCapabilities.move(from, into, CursedFluids.fluoride(), 120));
		assertEquals(salt.withAmount(120), tank.tank.contents());
		assertEquals(salt.withAmount(180), ejector.tank.contents());

		// An exact tank takes only the same data; a salt tank mixes another mixture in by amount and
		// moves its heat halfway.
		TaggedFluidStack thorium = new TaggedFluidStack(CursedFluids.fluoride(), 100, LftrFluidData.create(Map.of("th232", 1.0), 1200));
		// Capacity 1000 and a change callback that does nothing.
		TaggedFluidTank exact = new TaggedFluidTank(1000, () -> {});
		exact.replace(salt);
		TaggedFluidTank offer = new TaggedFluidTank(1000, () -> {});
		offer.replace(thorium);
		// An exact tank refuses the thorium data, so 0 moves and the offer keeps all 100.
		assertEquals(0, TaggedFluidTransfer.move(offer, exact, 100, true));
		TaggedFluidTank mixing = new TaggedFluidTank(1000, () -> {}, TaggedFluidTank.FillMode.LFTR);
		mixing.replace(salt);
		// The LFTR fill mode accepts a different mixture, and all 100 move.
		assertEquals(100, TaggedFluidTransfer.move(offer, mixing, 100, true));
		assertTrue(offer.contents().isEmpty());
		TaggedFluidStack mixed = mixing.contents();
		// 300 + 100 = 400.
		assertEquals(400, mixed.amount());
		// u233 is 0.25 × 300 / 400 = 0.1875; th232 is 1.0 × 100 / 400 = 0.25.
		assertEquals(0.1875, LftrFluidData.mixture(mixed.data()).get("u233"), 1e-9);
		assertEquals(0.25, LftrFluidData.mixture(mixed.data()).get("th232"), 1e-9);
		// Halfway between 800 and 1200 is 1000. Weighting by amount would have given 900, so the
		// heat is not mixed the way the isotopes are.
		assertEquals(1000, LftrFluidData.heat(mixed.data()), 1e-9);
	}
}
