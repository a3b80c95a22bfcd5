/*
 * Checks how SPK cables carry joules absorbed by a DFC receiver to tungsten crates. Each test
 * places cables, crates and a receiver at its own x, sets the receiver's joules, runs one server
 * tick, and reads what each crate last received through CrateHeat and what the receiver kept. The
 * receiver's tank is filled with coolant first. The last test instead runs the cables' client tick
 * and compares the beam segments each cable would draw.
 */
package com.cytavo.blockentity.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.storage.CrateHeat;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.network.SPKCableBlock;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blocks.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** SPK cables carry the SPK a DFC receiver absorbed to the receivers at their far end. */
class SPKNetworkTest {
	private final MinecraftServer server = TestServer.get();
	private final ServerLevel level = server.overworld();

	@Test
	void cablesCarryAbsorbedSpkToATungstenCrate() {
		// The receiver faces north, so its cables leave through the back.
		BlockPos absorber = new BlockPos(40000, 100, 0);
		cable(absorber.offset(0, 0, 1));
		cable(absorber.offset(0, 0, 2));
		BlockPos crate = crate(absorber.offset(0, 0, 3));
		DfcReceiverBlockEntity receiver = absorber(absorber);
		receiver.joules = 7000L;

		server.tickServer(() -> true);

		// One bit per Direction ordinal: NORTH (2) and SOUTH (3) give 4 | 8 = 12, a cable joined
		// straight through along z.
		assertEquals(1 << Direction.NORTH.ordinal() | 1 << Direction.SOUTH.ordinal(),
				SPKCableBlock.mask(level.getBlockState(absorber.offset(0, 0, 1))));
		assertEquals(7000L, lastSpk(crate));
		// The whole 7,000 left the receiver, so none stayed to turn into power.
		assertEquals(0L, receiver.joules);
		assertEquals(0L, receiver.power);
	}

	@Test
	void cablesShareAbsorbedSpkBetweenTwoTungstenCrates() {
		// A crate's room is unbounded, so two of them ask for more than a long holds.
		BlockPos absorber = new BlockPos(40040, 100, 0);
		cable(absorber.offset(0, 0, 1));
		// The two crates flank the single cable west and east, both one block behind the receiver.
		BlockPos left = crate(absorber.offset(-1, 0, 1));
		BlockPos right = crate(absorber.offset(1, 0, 1));
		DfcReceiverBlockEntity receiver = absorber(absorber);
		receiver.joules = 7000L;

		server.tickServer(() -> true);

		// 7,000 split evenly gives 3,500 each, even though each crate's request is unbounded.
		assertEquals(3500L, lastSpk(left));
		assertEquals(3500L, lastSpk(right));
	}

	@Test
	void theFrontSendsNothingAndANeighbourTakesSpkWithoutCable() {
		BlockPos absorber = new BlockPos(40010, 100, 0);
		DfcReceiverBlockEntity receiver = absorber(absorber);
		// The cable sits in front of the receiver, with a crate beyond it. A second crate touches
		// the receiver's east side directly.
		cable(absorber.north());
		BlockPos ahead = crate(absorber.offset(0, 0, -2));
		BlockPos beside = crate(absorber.east());
		receiver.joules = 3000L;

		server.tickServer(() -> true);

		// Nothing leaves through the front, so the crate ahead gets 0. The adjacent crate takes
		// all 3,000 without any cable.
		assertEquals(0L, lastSpk(ahead));
		assertEquals(3000L, lastSpk(beside));
	}

	@Test
	void aBrokenCableCarriesNothingAndTheReceiverKeepsItsSpkAsPower() {
		BlockPos absorber = new BlockPos(40020, 100, 0);
		DfcReceiverBlockEntity receiver = absorber(absorber);
		cable(absorber.offset(0, 0, 1));
		cable(absorber.offset(0, 0, 2));
		cable(absorber.offset(0, 0, 3));
		BlockPos crate = crate(absorber.offset(0, 0, 4));
		// Removing the middle cable after the line is built cuts the crate off from the receiver.
		level.setBlock(absorber.offset(0, 0, 2), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		receiver.joules = 3000L;

		server.tickServer(() -> true);

		assertEquals(0L, lastSpk(crate));
		// The 3,000 joules that could not leave are kept as power at 5,000 each: 15,000,000.
		assertEquals(3000L * 5000L, receiver.power);
	}

	@Test
	void cableBendsDrawBeamsToEachOtherAndToReceivers() {
		// A bend beside a crate, a straight cable, and an end: the end beams back to the bend
		// over the straight one, and the bend beams into the crate.
		BlockPos bend = new BlockPos(40030, 100, 0);
		// The crate stands north of the bend. The cables run east from it: bend, straight, end.
		crate(bend.north());
		cable(bend.offset(2, 0, 0));
		cable(bend.east());
		cable(bend);
		SPKCableBlockEntity corner = (SPKCableBlockEntity) level.getBlockEntity(bend);
		SPKCableBlockEntity end = (SPKCableBlockEntity) level.getBlockEntity(bend.offset(2, 0, 0));

		// The end is ticked before the bend, and each tick builds that cable's frame of beams.
		end.tickClient();
		corner.tickClient();

		// The end beams west over the straight cable to the bend. In these two beams the flag is
		// false for a beam to a cable and true for the beam into the crate.
		assertEquals(List.of(new SPKCableBlockEntity.Beam(Direction.WEST, bend, false)), end.frame().beams());
		assertEquals(List.of(new SPKCableBlockEntity.Beam(Direction.NORTH, bend.north(), true)), corner.frame().beams());
		// The straight cable in the middle draws no beam of its own.
		assertEquals(List.of(), ((SPKCableBlockEntity) level.getBlockEntity(bend.east())).frame().beams());
	}

	private DfcReceiverBlockEntity absorber(BlockPos pos) {
		level.setBlock(pos, ModBlocks.DFC_RECEIVER.get().defaultBlockState(), Block.UPDATE_ALL);
		DfcReceiverBlockEntity receiver = (DfcReceiverBlockEntity) level.getBlockEntity(pos);
		// Coolant for whatever SPK stays behind and turns into HE.
		receiver.tank.setFill(receiver.tank.getMaxFill());
		return receiver;
	}

	private void cable(BlockPos pos) {
		level.setBlock(pos, CursedBlocks.SPK_CABLE.get().defaultBlockState(), Block.UPDATE_ALL);
	}

	private BlockPos crate(BlockPos pos) {
		level.setBlock(pos, ModBlocks.CRATE_TUNGSTEN.get().defaultBlockState(), Block.UPDATE_ALL);
		return pos;
	}

	private long lastSpk(BlockPos crate) {
		// The crate block entity is read as CrateHeat to get the SPK it received on its last tick.
		return ((CrateHeat) level.getBlockEntity(crate)).lastSPK();
	}
}
