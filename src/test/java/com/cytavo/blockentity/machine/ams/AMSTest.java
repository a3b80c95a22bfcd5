/*
 * Builds AMS setups from scratch in the shared overworld. A base gets four tungsten catalysts, a
 * Sing core and three resonator chips; four limiters stand six blocks out on each side, and an
 * emitter sits nine blocks above. The tests check that drivers link to the base and that the
 * fuelled base burns its tanks into power and heat. They also check that a missing or weakened
 * field, or an overheated driver, ends in failure. Some steps call base.tickServer() directly to
 * measure exactly one update, and each test removes its drivers and blast entities because the
 * level outlives the test.
 */
package com.cytavo.blockentity.machine.ams;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.ams.AMSDriverBlock;
import com.cytavo.items.CursedItems;
import com.hbm.entity.effect.CloudFleijaRainbowEntity;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModItems;
import com.hbm.saveddata.SatelliteSavedData;
import com.hbm.saveddata.satellites.SatelliteResonator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class AMSTest {
	/**
	 * Shared by all tests; each one works at its own x near 100,000.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Places an emitter or limiter facing the given way and fits its slot-2 part: a muzzle for an
	 * emitter, a focus for a limiter. It then fills the tank with cryogel and charges the driver
	 * fully, so it can run from the first tick.
	 */
	private static AMSDriverBlockEntity driver(BlockPos pos, boolean emitter, Direction facing) {
		Block block = (emitter ? CursedBlocks.AMS_EMITTER : CursedBlocks.AMS_LIMITER).get();
		LEVEL.setBlock(pos, block.defaultBlockState().setValue(AMSDriverBlock.FACING, facing), Block.UPDATE_ALL);
		AMSDriverBlockEntity driver = assertInstanceOf(AMSDriverBlockEntity.class, LEVEL.getBlockEntity(pos));
		driver.setItem(2, new ItemStack(emitter ? CursedItems.AMS_MUZZLE.get() : CursedItems.AMS_FOCUS_LIMITER.get()));
		driver.tank.setTankType(NTMFluids.CRYOGEL);
		driver.tank.setFill(driver.tank.getMaxFill());
		// Warmed up to the heat of best efficiency.
		driver.heat = AMSPhysics.DRIVER_MAX_HEAT / 2;
		driver.setPower(driver.getMaxPower());
		return driver;
	}

	/**
	 * A satellite chip whose custom data holds the frequency under the key freq.
	 */
	private static ItemStack chip(int frequency) {
		CompoundTag tag = new CompoundTag();
		tag.putInt("freq", frequency);
		ItemStack stack = new ItemStack(ModItems.SAT_CHIP.get());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	/** A base with its catalysts, core and resonator chips, not fuelled yet. */
	private static AMSBaseBlockEntity base(BlockPos pos, int frequency) {
		LEVEL.setBlock(pos, CursedBlocks.AMS_BASE.get().defaultBlockState(), Block.UPDATE_ALL);
		AMSBaseBlockEntity base = assertInstanceOf(AMSBaseBlockEntity.class, LEVEL.getBlockEntity(pos));
		for (int slot = 8; slot < 12; slot++) base.setItem(slot, new ItemStack(ModItems.AMS_CATALYST_TUNGSTEN.get()));
		base.setItem(12, new ItemStack(ModItems.AMS_CORE_SING.get()));
		// Chip slots 13..15 get frequency + slot, so 113, 114 and 115 for frequency 100. A
		// resonator satellite is launched on each of those frequencies in the saved data for the
		// base's position, so every chip points at a live resonator.
		SatelliteSavedData satellites = SatelliteSavedData.at(LEVEL, pos.getX(), pos.getZ());
		for (int slot = 13; slot < 16; slot++) {
			satellites.launch(frequency + slot, new SatelliteResonator());
			base.setItem(slot, chip(frequency + slot));
		}
		return base;
	}

	/**
	 * Tanks 0 and 1 get 8000 mB, and tanks 2 and 3 get 4000 mB; the burn checks read tanks 2 and
	 * 3, which lose the same amount each tick.
	 */
	private static void fuel(AMSBaseBlockEntity base) {
		base.tanks[0].setFill(8000);
		base.tanks[1].setFill(8000);
		base.tanks[2].setFill(4000);
		base.tanks[3].setFill(4000);
	}

	/**
	 * Sets each position back to air with full block updates.
	 */
	private static void clear(BlockPos... positions) {
		for (BlockPos pos : positions) LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}

	@Test
	void limitersAndEmitterFieldTheBaseWhichBurnsFuelIntoPower() {
		BlockPos core = new BlockPos(100_000, 100, 0);
		AMSBaseBlockEntity base = base(core, 100);
		// Each limiter aims its beam (facing turned clockwise) at the base.
		AMSDriverBlockEntity east = driver(core.relative(Direction.EAST, 6), false, Direction.SOUTH);
		AMSDriverBlockEntity west = driver(core.relative(Direction.WEST, 6), false, Direction.NORTH);
		AMSDriverBlockEntity south = driver(core.relative(Direction.SOUTH, 6), false, Direction.WEST);
		AMSDriverBlockEntity north = driver(core.relative(Direction.NORTH, 6), false, Direction.EAST);
		// The emitter sits nine blocks straight above the core.
		AMSDriverBlockEntity emitter = driver(core.above(9), true, Direction.NORTH);
		// The drivers find their base from their own position and facing, before any tick.
		assertEquals(base, east.linkedBase());
		assertEquals(base, emitter.linkedBase());
		// The drivers run up before the fuel goes in.
		tick(1);
		assertTrue(east.efficiency > 0 && emitter.efficiency > 0);
		fuel(base);
		tick(2);
		// After two fuelled ticks the base runs in mode 1 with no warning raised.
		assertEquals(0, base.warning);
		assertEquals(1, base.mode);
		assertTrue(base.power > 0 && base.heat > 0);
		// Sing core (fuel 1.5) and four tungsten catalysts (fuel 0.95 each): (int) ((int) (1.5F * 6.6666665F) * 0.95^4) = 8 mB a tick.
		int fuel = base.tanks[2].getFill();
		long power = base.power;
		// Called directly so exactly one base update runs between the reads; tick() would also run
		// the drivers.
		base.tickServer();
		assertEquals(fuel - 8, base.tanks[2].getFill());
		assertEquals(fuel - 8, base.tanks[3].getFill());
		assertTrue(base.power > power);
		// The field is AMSPhysics.field of the four limiter efficiencies in east, west, south,
		// north order, and the base's efficiency is the emitter's.
		assertEquals(AMSPhysics.field(east.efficiency, west.efficiency, south.efficiency, north.efficiency), base.field);
		assertEquals(emitter.efficiency, base.efficiency);

		// A limiter turned away loses its link; the weaker field can't hold the reaction and the base fails.
		BlockPos eastPos = core.relative(Direction.EAST, 6);
		// Facing north turns the east limiter's beam east, away from the core; the block state
		// change alone drops the link.
		LEVEL.setBlock(eastPos, LEVEL.getBlockState(eastPos).setValue(AMSDriverBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
		assertEquals(null, east.linkedBase());
		base.tickServer();
		// The unlinked east limiter now counts as efficiency 0.
		assertEquals(AMSPhysics.field(0, west.efficiency, south.efficiency, north.efficiency), base.field);
		// The failure happens inside that same update: the core position is already air and the
		// stored power is gone.
		assertTrue(LEVEL.getBlockState(core).isAir());
		assertEquals(0, base.getPower());
		AABB around = new AABB(core).inflate(120);
		// The failure leaves one MK5 explosion and ten CloudFleijaRainbowEntity clouds within 120
		// blocks.
		assertEquals(1, LEVEL.getEntitiesOfClass(NukeExplosionMK5Entity.class, around, e -> true).size());
		assertEquals(10, LEVEL.getEntitiesOfClass(CloudFleijaRainbowEntity.class, around, e -> true).size());
		// Every entity in the box is discarded, so the blast doesn't stay in the shared level for
		// later tests.
		LEVEL.getEntities((Entity) null, around).forEach(Entity::discard);
		clear(eastPos, core.relative(Direction.WEST, 6), core.relative(Direction.SOUTH, 6), core.relative(Direction.NORTH, 6), core.above(9));
	}

	@Test
	void fuelledBaseWithoutAFieldFails() {
		BlockPos core = new BlockPos(100_600, 100, 0);
		AMSBaseBlockEntity base = base(core, 200);
		// Only an emitter, so no limiter feeds the field.
		driver(core.above(9), true, Direction.NORTH);
		// The emitter runs its first tick before the fuel goes in, as in the first test.
		tick(1);
		fuel(base);
		// One direct update both burns that tick's fuel and fails the base.
		base.tickServer();
		assertTrue(LEVEL.getBlockState(core).isAir());
		// The fuel of that tick was burnt, 8 mB.
		assertEquals(3992, base.tanks[2].getFill());
		AABB around = new AABB(core).inflate(120);
		assertEquals(1, LEVEL.getEntitiesOfClass(NukeExplosionMK5Entity.class, around, e -> true).size());
		LEVEL.getEntities((Entity) null, around).forEach(Entity::discard);
		clear(core.above(9));
	}

	@Test
	void overheatedLimiterLocksAndTurnsDestroyed() {
		BlockPos pos = new BlockPos(100_400, 100, 0);
		AMSDriverBlockEntity limiter = driver(pos, false, Direction.NORTH);
		// With no cryogel to cool it and heat set to 2500, the limiter locks on the first tick. On
		// the second tick its skin turns DESTROYED, with warning 3 and no power left.
		limiter.tank.setFill(0);
		limiter.heat = 2500;
		tick(1);
		assertTrue(limiter.locked);
		tick(1);
		assertEquals(AMSDriverBlock.Skin.DESTROYED, LEVEL.getBlockState(pos).getValue(AMSDriverBlock.SKIN));
		assertEquals(3, limiter.warning);
		assertFalse(limiter.power > 0);
		clear(pos);
	}
}
