/*
 * Checks the pose maths of several block renderers by pushing known points through the returned
 * Matrix4f and comparing the coordinates. ElevatorPoses gives elevator block, buffer, cable and
 * label transforms, and ElevatorFrames.door fills an ElevatorFrame.Builder whose draw list is
 * checked for order, textures and lighting. CrateLabelPoses and RackPoses place crate text and
 * stored rack blocks. BMPowerBoxPoses derives the lever angle from GameTime and the block entity's
 * ticksPlaced, and turns the lever about its pivot. The rack bounds and the power-box angle use
 * real block entities placed in the test server's overworld.
 */
package com.cytavo.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.BMPowerBoxBlockEntity;
import com.cytavo.blockentity.machine.storage.RackBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.BMPowerBoxBlock;
import com.hbm.util.GameTime;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

/** Where the moving parts of elevators, crate labels, racks and power boxes are posed. */
class PosesTest {
	private static final float EPSILON = 1e-4F;

	private static void assertPoint(float x, float y, float z, Vector3fc point) {
		assertEquals(x, point.x(), EPSILON, "x of " + point);
		assertEquals(y, point.y(), EPSILON, "y of " + point);
		assertEquals(z, point.z(), EPSILON, "z of " + point);
	}

	/**
	 * Writes into a fresh vector, so neither the matrix nor earlier results change.
	 */
	private static Vector3f at(Matrix4f pose, float x, float y, float z) {
		return pose.transformPosition(x, y, z, new Vector3f());
	}

	@Test
	void elevatorBlocksFaceTheirWayAndBuffersGiveUnderACabin() {
		assertEquals(List.of(180F, 0F, 270F, 90F), List.of(ElevatorPoses.yaw(Direction.NORTH), ElevatorPoses.yaw(Direction.SOUTH),
				ElevatorPoses.yaw(Direction.WEST), ElevatorPoses.yaw(Direction.EAST)));
		assertThrows(IllegalArgumentException.class, () -> ElevatorPoses.yaw(Direction.UP));
		// The block pose forgets what the matrix held and turns about the block's centre column.
		Matrix4f block = ElevatorPoses.block(new Matrix4f().scale(7).translate(3, 3, 3), Direction.NORTH);
		// Despite the scale of 7, the model origin lands on the block's centre column, and the
		// 180° yaw sends (0.5, 1, 0) to (0, 1, 0.5).
		assertPoint(0.5F, 0, 0.5F, at(block, 0, 0, 0));
		assertPoint(0, 1, 0.5F, at(block, 0.5F, 1, 0));

		// Unattached, or with the cabin 6.25 or more above, the buffer keeps its length 4; each
		// row of 48/67 the cabin sinks shortens it by one, down to -18/67.
		assertEquals(4, ElevatorPoses.bufferLength(10, 0, false));
		// The cabin 7 above the base clears the 6.25 threshold, so the buffer keeps its full
		// length.
		assertEquals(4, ElevatorPoses.bufferLength(10, 17, true));
		// Two steps of BUFFER_SCALE below 10 + 6.25 take two off the length of 4.
		assertEquals(2, ElevatorPoses.bufferLength(10, 16.25 - 2 * ElevatorPoses.BUFFER_SCALE, true), EPSILON);
		// A cabin level with the base is far below the threshold, so the length sits at its lower
		// limit.
		assertEquals(-18F / 67, ElevatorPoses.bufferLength(10, 10, true), EPSILON);
		// The spring scales about y 3.625: whole at length 4, flat at -0.375.
		assertPoint(0, 0, 0, at(ElevatorPoses.bufferSpring(new Matrix4f(), 4), 0, 0, 0));
		assertPoint(0, 3.625F, 0, at(ElevatorPoses.bufferSpring(new Matrix4f(), -0.375F), 0, 0, 0));
		assertPoint(0, 3.625F, 0, at(ElevatorPoses.bufferSpring(new Matrix4f(), 1), 0, 3.625F, 0));
		// bufferMove shifts down by the amount given.
		assertPoint(0, -2, 0, at(ElevatorPoses.bufferMove(new Matrix4f(), 2), 0, 0, 0));

		// A rope's local Y runs along the difference from its anchor; index 2 sits 1/4 along Z.
		Matrix4f cable = ElevatorPoses.cable(new Matrix4f().scale(3), new Vector3f(1, 2, 3), 2.5F, 2);
		assertPoint(1, 4.5F, 3.25F, at(cable, 0, 1, 0));
		assertPoint(0.0625F, 2.5F, 0.25F, at(cable, 1, 0, 0));
		// Index 3 is rejected.
		assertThrows(IllegalArgumentException.class, () -> ElevatorPoses.cable(new Matrix4f(), new Vector3f(), 0, 3));
		// Labels: pixel x 12 is the panel's centre; width 13 needs no shift and the flip turns Y.
		assertPoint(0, 0.25F, -0.9355F, at(ElevatorPoses.panelLabel(new Matrix4f(), 12, 3), 0, 0, 0));
		// Width 3 moves the origin 5 along x, while width 13 leaves it where it was.
		assertPoint(0, -1, 0, at(ElevatorPoses.labelWidth(new Matrix4f(), 13), 0, 1, 0));
		assertPoint(5, 0, 0, at(ElevatorPoses.labelWidth(new Matrix4f(), 3), 0, 0, 0));
	}

	/**
	 * Part names in draw order, so the list assertions check order as well as presence.
	 */
	private static List<String> parts(ElevatorFrame frame) {
		return frame.draws().stream().map(draw -> draw.key().part()).toList();
	}

	private static ElevatorFrame.Draw part(ElevatorFrame frame, String part) {
		return frame.draws().stream().filter(draw -> draw.key().part().equals(part)).findFirst().orElseThrow();
	}

	/**
	 * Each call builds its frame from a fresh Builder on an identity matrix.
	 */
	private static ElevatorFrame door(boolean sky, int arrow, String floor, boolean power, boolean item) {
		ElevatorFrame.Builder builder = new ElevatorFrame.Builder();
		ElevatorFrames.door(builder, new Matrix4f(), sky, 0.5F, arrow, floor, power, item);
		return builder.build();
	}

	@Test
	void elevatorDoorsShowTheirFloorArrowsAndOpening() {
		ElevatorFrame world = door(false, 1, "5", true, false);
		assertEquals(List.of("DoorFrame", "DoorL", "DoorR", "DoorFloor", "Logo", "ArrowUp", "ArrowDn", "Digit0", "Digit10"), parts(world));
		// The two door halves sit mirrored, 0.2203125 either side of the centre.
		assertPoint(-0.2203125F, 0, 0, at(new Matrix4f(part(world, "DoorL").pose()), 0, 0, 0));
		assertPoint(0.2203125F, 0, 0, at(new Matrix4f(part(world, "DoorR").pose()), 0, 0, 0));
		// The lit arrow shines unlit; a single digit is padded on the left with a blank.
		assertEquals(ElevatorMeshes.texture("s6/arrow_on"), part(world, "ArrowUp").key().texture());
		assertTrue(part(world, "ArrowUp").key().unlit());
		assertEquals(ElevatorMeshes.texture("s6/arrow_off"), part(world, "ArrowDn").key().texture());
		assertEquals(ElevatorMeshes.texture("s6/indicator/5"), part(world, "Digit0").key().texture());
		assertEquals(ElevatorMeshes.texture("s6/indicator/off"), part(world, "Digit10").key().texture());
		assertTrue(part(world, "Digit10").key().unlit());
		assertEquals(-1, part(world, "Digit0").color());

		// Items draw arrows and the tens digit first; skylifts add their name plates.
		assertEquals(List.of("DoorFrame", "DoorL", "DoorR", "ArrowUp", "ArrowDn", "DoorFloor", "Logo", "Digit10", "Digit0"),
				parts(door(false, -1, "12", true, true)));
		ElevatorFrame sky = door(true, -1, "123", true, false);
		assertEquals(List.of("DoorFrame", "DoorL", "DoorR", "DoorFloor", "Logo", "Name", "Skylift", "ArrowUp", "ArrowDn", "Digit0", "Digit10"),
				parts(sky));
		assertEquals("skylift", part(sky, "Digit0").key().source());
		assertEquals(ElevatorMeshes.texture("skylift/indicator/2"), part(sky, "Digit0").key().texture());
		assertEquals(ElevatorMeshes.texture("skylift/indicator/1"), part(sky, "Digit10").key().texture());
		assertEquals(ElevatorMeshes.texture("skylift/arrow_on"), part(sky, "ArrowDn").key().texture());
		// A floor letter maps to the lower-case texture name.
		assertEquals(ElevatorMeshes.texture("s6/indicator/l"), part(door(false, 0, "L", true, false), "Digit0").key().texture());

		// Without power nothing is lit.
		ElevatorFrame dark = door(false, 1, "5", false, false);
		for (String off : List.of("Digit0", "Digit10"))
			assertEquals(ElevatorMeshes.texture("s6/indicator/off"), part(dark, off).key().texture());
		assertEquals(ElevatorMeshes.texture("s6/arrow_off"), part(dark, "ArrowUp").key().texture());
	}

	@Test
	void crateLabelsSitOnTheirRowsAndGrowWhenTheMiddleIsShort() {
		assertEquals(List.of(4, 5, 6, 2, 2), List.of(CrateLabelPoses.labelIndex(2, 0), CrateLabelPoses.labelIndex(2, 1),
				CrateLabelPoses.labelIndex(2, 2), CrateLabelPoses.labelIndex(2, 3), CrateLabelPoses.labelIndex(2, 4)));
		float pixel = 0.008928572F;
		// The middle row grows to 5 for one or two letters, 4 for three, 3 beyond; the others stay 1.25.
		int[] lengths = {2, 3, 7};
		float[] scales = {5, 4, 3};
		for (int i = 0; i < 3; i++) {
			// Row 1 is the middle row, the one that grows; row 0 stays at 1.25 pixels for every
			// length.
			Matrix4f middle = CrateLabelPoses.text(new Matrix4f(), 0, 1, 20, lengths[i]);
			assertEquals(pixel * scales[i], middle.getScale(new Vector3f()).x, EPSILON);
			assertEquals(pixel * 1.25F, CrateLabelPoses.text(new Matrix4f(), 0, 0, 20, lengths[i]).getScale(new Vector3f()).x, EPSILON);
		}
		// A row's centre sits just off the face of its side: top, middle and bottom on side 0 (+x),
		// the top row on side 1, turned a quarter about the crate's centre.
		assertPoint(1.001F, 0.88125F, 0.5F, at(CrateLabelPoses.text(new Matrix4f(), 0, 0, 20, 4), 10, 0, 0));
		assertPoint(1.001F, 0.5F, 0.5F, at(CrateLabelPoses.text(new Matrix4f(), 0, 1, 20, 4), 10, 4, 0));
		assertPoint(1.001F, 0.11875F, 0.5F, at(CrateLabelPoses.text(new Matrix4f(), 0, 2, 20, 4), 10, 8, 0));
		assertPoint(0.5F, 0.88125F, -0.001F, at(CrateLabelPoses.text(new Matrix4f(), 1, 0, 20, 4), 10, 0, 0));
	}

	@Test
	void rackSlotsFillLeftRightThenTheUpperShelf() {
		assertThrows(IllegalArgumentException.class, () -> RackPoses.yaw(Direction.DOWN));
		// Indices 0 and 1 are the lower shelf, left then right; 2 and 3 are the upper shelf.
		float[][] south = {{0.375F, 0.375F}, {1.625F, 0.375F}, {0.375F, 1.75F}, {1.625F, 1.75F}};
		for (int index = 0; index < 4; index++) {
			Vector3f slot = at(RackPoses.stored(new Matrix4f().scale(2), Direction.SOUTH, index), 0, 0, 0);
			assertPoint(south[index][0], south[index][1], 0.375F, slot);
		}
		// Facing north the rack is turned half round its block.
		assertPoint(0.625F, 0.375F, 0.625F, at(RackPoses.stored(new Matrix4f(), Direction.NORTH, 0), 0, 0, 0));
		assertPoint(-0.625F, 1.75F, 0.625F, at(RackPoses.stored(new Matrix4f(), Direction.NORTH, 3), 0, 0, 0));
		// Stored blocks are turned to face back out of the shelf.
		assertPoint(0.375F, 0.375F, -0.625F, at(RackPoses.stored(new Matrix4f(), Direction.SOUTH, 0), 0, 0, 1));

		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(70_000, 100, 0);
		level.setBlock(pos, CursedBlocks.SELLACITY_RACK.get().defaultBlockState(), Block.UPDATE_ALL);
		RackBlockEntity rack = (RackBlockEntity) level.getBlockEntity(pos);
		// The rack at (70000, 100, 0) covers one block either side in x and z and three blocks up.
		assertEquals(new AABB(69_999, 100, -1, 70_002, 103, 2), RackPoses.bounds(rack));
	}

	/**
	 * Progress grows 0.1 per tick after ticksPlaced, with millis / 50 turning wall milliseconds
	 * into ticks. It runs from 0 to 1 over 10 ticks and maps to 0–180°; at 5 ticks it gives 90°,
	 * or 90° back down when off.
	 */
	private static float expected(long millis, double placed, boolean on) {
		float progress = (float) Mth.clamp(0.1 * (millis / 50d - placed), 0, 1);
		return (on ? progress : 1 - progress) * 180;
	}

	@Test
	void powerBoxLeversSwingOverHalfASecondAboutTheirPivot() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(70_010, 100, 0);
		level.setBlock(pos, CursedBlocks.BM_POWER_BOX.get().defaultBlockState(), Block.UPDATE_ALL);
		BMPowerBoxBlockEntity box = (BMPowerBoxBlockEntity) level.getBlockEntity(pos);
		// A box never switched rests off.
		assertEquals(0, BMPowerBoxPoses.angle(box));
		BlockState on = box.getBlockState().setValue(BMPowerBoxBlock.IS_ON, true);
		level.setBlock(pos, on, Block.UPDATE_ALL);
		// ticksPlaced is pushed 0, 5 and then 20 more ticks into the past. GameTime moves during
		// the call, so the angle is bracketed by the values at the times read before and after it.
		for (double back : new double[] {0, 5, 20}) {
			double placed = box.ticksPlaced - back;
			box.ticksPlaced = placed;
			long before = GameTime.now();
			float angle = BMPowerBoxPoses.angle(box);
			long after = GameTime.now();
			assertTrue(angle >= expected(before, placed, true) - EPSILON && angle <= expected(after, placed, true) + EPSILON,
					back + " back: " + angle);
		}
		// By now ticksPlaced is 25 ticks back, well past the 10-tick swing.
		assertEquals(180, BMPowerBoxPoses.angle(box));
		// Switching off swings it back from 180.
		long before = GameTime.now();
		level.setBlock(pos, on.setValue(BMPowerBoxBlock.IS_ON, false), Block.UPDATE_ALL);
		float angle = BMPowerBoxPoses.angle(box);
		// The test treats the moment of switching, before / 50 ticks, as the new start of the
		// swing back down.
		assertTrue(angle <= expected(before, before / 50d, false) && angle >= expected(GameTime.now(), before / 50d, false) - EPSILON);

		// The lever turns about its pivot, whichever way the box faces.
		Vector3f pivot = new Vector3f(0.077964F, 0.456887F, 0.104706F);
		assertThrows(IllegalArgumentException.class, () -> BMPowerBoxPoses.lever(new Matrix4f(), Direction.UP, 0));
		for (Direction facing : Direction.Plane.HORIZONTAL) {
			Vector3f still = at(BMPowerBoxPoses.lever(new Matrix4f(), facing, 0), pivot.x, pivot.y, pivot.z);
			// Even on a matrix scaled by 4, the pivot and a half-unit tip land as they do on the
			// plain one, so the result carries no scale.
			Matrix4f swung = BMPowerBoxPoses.lever(new Matrix4f().scale(4), facing, 90);
			assertPoint(still.x, still.y, still.z, at(swung, pivot.x, pivot.y, pivot.z));
			// A point half a unit up the lever lies flat after a 90° swing, still 0.5 from the
			// pivot.
			Vector3f tip = at(swung, pivot.x, pivot.y + 0.5F, pivot.z).sub(still);
			assertEquals(0.5F, tip.length(), EPSILON);
			assertEquals(0, tip.y, EPSILON);
		}
		// Facing east at 45°, the pivot point comes out 0.5 further along z than its model
		// coordinates.
		assertPoint(0.077964F, 0.456887F, 0.604706F, at(BMPowerBoxPoses.lever(new Matrix4f(), Direction.EAST, 45), pivot.x, pivot.y, pivot.z));
	}
}
