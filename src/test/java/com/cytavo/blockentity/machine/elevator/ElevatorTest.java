/*
 * Runs the elevator on the test server and checks three cases. A pulley block entity at the top of
 * a column holds a cabin and a counterweight, and floor doors mark the stops. The tests cover a
 * called trip, a stall without a counterweight, and free falls with and without a buffer. Each
 * test works at its own x near 103,000 so their blocks and entities stay apart, and it discards
 * what it spawned at the end.
 */
package com.cytavo.blockentity.machine.elevator;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.elevator.ElevatorFloorBlock;
import com.cytavo.blocks.machine.elevator.ElevatorShaftBlock;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;
import com.cytavo.items.CursedItems;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ElevatorTest {
	private static final MinecraftServer SERVER = TestServer.get();
	private static final ServerLevel LEVEL = SERVER.overworld();

	/**
	 * Places a north-facing floor door and fails the test unless an ElevatorFloorBlockEntity comes
	 * back. It then gives the door its floor number, which call requests refer to; floor 2 is the
	 * upper door in these tests.
	 */
	private static ElevatorFloorBlockEntity door(BlockPos pos, int floor) {
		LEVEL.setBlock(pos, CursedBlocks.ELEVATOR_S6FLOOR.get().defaultBlockState().setValue(MultiblockCoreBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
		ElevatorFloorBlockEntity door = assertInstanceOf(ElevatorFloorBlockEntity.class, LEVEL.getBlockEntity(pos));
		door.floor(floor);
		return door;
	}

	@Test
	void calledCabinTravelsWithItsCounterweightOpensTheDoorAndCarriesItsRider() {
		// The cabin's column; the shaft runs east of it, the doors open to the north.
		BlockPos column = new BlockPos(103_000, 150, 0);
		// The pulley sits 25 blocks above the column base, at y 175, above both doors at 150 and
		// 160.
		BlockPos pulleyPos = column.above(25);
		LEVEL.setBlock(pulleyPos, CursedBlocks.ELEVATOR_PULLEY.get().defaultBlockState().setValue(MultiblockCoreBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
		ElevatorPulleyBlockEntity pulley = assertInstanceOf(ElevatorPulleyBlockEntity.class, LEVEL.getBlockEntity(pulleyPos));
		// The shaft runs from y 130 to 174 one block east of the column, facing west toward it. It
		// spans both stops and ends just under the pulley.
		for (int y = 130; y < 175; y++)
			LEVEL.setBlock(new BlockPos(column.getX() + 1, y, column.getZ()), CursedBlocks.ELEVATOR_SHAFT.get().defaultBlockState().setValue(ElevatorShaftBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
		BlockPos lower = column.north();
		BlockPos upper = column.north().above(10);
		door(lower, 1);
		ElevatorFloorBlockEntity upperDoor = door(upper, 2);

		// The spawner, used facing north just south of the column, hangs a cabin under the pulley; the player stands in it.
		ServerPlayer rider = new ServerPlayer(LEVEL, "hb_elevator_rider");
		rider.setPos(column.getX() + .5, column.getY() + .1, column.getZ() + 1.5);
		rider.setYRot(180);
		LEVEL.addFreshEntity(rider);
		rider.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CursedItems.EV_SPAWN.get()));
		CursedItems.EV_SPAWN.get().use(LEVEL, rider, InteractionHand.MAIN_HAND);
		ElevatorCabinEntity cabin = pulley.cabin();
		// The spawned cabin is centred on the column, half a block in from its x.
		assertEquals(column.getX() + .5, cabin.getX());
		// The weight spawner, used on the shaft, hangs the counterweight on the same pulley.
		rider.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CursedItems.WEIGHT_SPAWN.get()));
		BlockPos shaft = column.east();
		CursedItems.WEIGHT_SPAWN.get().useOn(new UseOnContext(rider, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(shaft), Direction.EAST, shaft, false)));
		ElevatorWeightEntity weight = pulley.counterweight();
		cabin.setItem(0, new ItemStack(CursedItems.EV_CHIP_S6.get()));
		// Power is set to 50 before the first tick and again before every tick in the loop, so
		// each step starts with the same 50.
		pulley.setPower(50);
		// One tick comes first, so the start heights are read after the spawned entities have had
		// a tick.
		SERVER.tickServer(() -> true);
		double cabinStart = cabin.getY(), weightStart = weight.getY(), riderStart = rider.getY();

		// The upper door's call button.
		LEVEL.getBlockState(upper).useWithoutItem(LEVEL, rider, new BlockHitResult(new Vec3(upper.getX() + .1, upper.getY() + .8, upper.getZ()), Direction.NORTH, upper, false));
		assertTrue(cabin.controller.requests.contains(2));
		// Waits at most 1200 ticks and stops on the first tick the upper door shows OPEN. If it
		// never opens, the asserts below fail.
		for (int tick = 0; tick < 1200 && !LEVEL.getBlockState(upper).getValue(ElevatorFloorBlock.OPEN); tick++) {
			pulley.setPower(50);
			SERVER.tickServer(() -> true);
		}
		// The cabin ends at the upper door's y, 160, within 0.01, while the lower door stays shut.
		assertEquals(upper.getY(), cabin.getY(), .01);
		assertTrue(LEVEL.getBlockState(upper).getValue(ElevatorFloorBlock.OPEN));
		assertFalse(LEVEL.getBlockState(lower).getValue(ElevatorFloorBlock.OPEN));
		assertTrue(upperDoor.opening() > 0);
		double rise = cabin.getY() - cabinStart;
		// The counterweight moves the opposite way by the same amount: a rise of 10 puts it 10
		// lower. The rider goes up the same 10, within 0.1.
		assertEquals(weightStart - rise, weight.getY(), .01);
		assertEquals(riderStart + rise, rider.getY(), .1);
		// The cabin's light rides 1.5 blocks above its floor.
		assertEquals(CursedBlocks.ELEVATOR_LIGHT.get(), LEVEL.getBlockState(BlockPos.containing(cabin.getX(), cabin.getY() + 1.5, cabin.getZ())).getBlock());
		// The spawned entities are discarded so they don't stay in the shared level.
		List.of(cabin, weight, rider).forEach(Entity::discard);
	}

	@Test
	void withoutACounterweightTheCabinShowsAnErrorAndHangs() {
		BlockPos column = new BlockPos(103_200, 150, 0);
		BlockPos pulleyPos = column.above(25);
		LEVEL.setBlock(pulleyPos, CursedBlocks.ELEVATOR_PULLEY.get().defaultBlockState().setValue(MultiblockCoreBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
		ElevatorPulleyBlockEntity pulley = assertInstanceOf(ElevatorPulleyBlockEntity.class, LEVEL.getBlockEntity(pulleyPos));
		door(column.north(), 1);
		door(column.north().above(10), 2);
		// The cabin is built by hand and attached straight to the pulley, so no counterweight ever
		// hangs on it.
		ElevatorCabinEntity cabin = new ElevatorCabinEntity(CursedEntities.ENTITY_ELEVATOR.get(), LEVEL);
		cabin.setPos(column.getX() + .5, column.getY() + .1, column.getZ() + .5);
		assertTrue(cabin.attach(pulley));
		LEVEL.addFreshEntity(cabin);
		cabin.setItem(0, new ItemStack(CursedItems.EV_CHIP_S6.get()));
		cabin.call(2);
		for (int tick = 0; tick < 100; tick++) {
			pulley.setPower(50);
			SERVER.tickServer(() -> true);
		}
		// After 100 powered ticks its y still matches the spawn height to 1e-9, so the call did
		// not move it at all.
		assertEquals(column.getY() + .1, cabin.getY(), 1e-9);
		assertEquals("Er", cabin.displayFloor());
		cabin.discard();
	}

	@Test
	void aLooseCabinFallsOntoItsBufferButCrashesWithoutOne() {
		// Two drops ten blocks apart: one over a buffer, one over a 3×3 floor of DECO_RBMK.
		BlockPos buffered = new BlockPos(103_300, 140, 0);
		BlockPos bare = new BlockPos(103_310, 140, 0);
		LEVEL.setBlock(buffered, CursedBlocks.ELEVATOR_BUFFER.get().defaultBlockState(), Block.UPDATE_ALL);
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
			LEVEL.setBlock(bare.offset(dx, 0, dz), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		ElevatorCabinEntity caught = loose(buffered.above(30));
		ElevatorCabinEntity crashed = loose(bare.above(30));
		tick(300);
		// The buffer, three blocks tall, slows the cabin to a crawl as it settles onto its top.
		assertFalse(caught.isRemoved());
		// Caught means resting between 3 and 3.5 above the buffer's base with a vertical speed
		// under 0.05. The other cabin has been removed outright.
		assertTrue(caught.getY() >= buffered.getY() + 3 && caught.getY() < buffered.getY() + 3.5);
		assertTrue(Math.abs(caught.getDeltaMovement().y) < .05);
		assertTrue(crashed.isRemoved());
		caught.discard();
	}

	/**
	 * Makes a cabin with no pulley or weight, centred on the block and left to fall from that y.
	 */
	private static ElevatorCabinEntity loose(BlockPos at) {
		ElevatorCabinEntity cabin = new ElevatorCabinEntity(CursedEntities.ENTITY_ELEVATOR.get(), LEVEL);
		cabin.setPos(at.getX() + .5, at.getY(), at.getZ() + .5);
		LEVEL.addFreshEntity(cabin);
		return cabin;
	}
}
