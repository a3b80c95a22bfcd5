/*
 * Per-level index of elevator shafts, with one column for each x/z pair. A column holds the
 * pulleys keyed by Y, the floor markers with their floor numbers, and each floor number's marker
 * positions grouped by height. Pulley registration and removal make every loaded floor in the
 * column refresh its links. Queries find the pulley at or above a position and resolve a floor
 * number to one agreed height.
 */
package com.cytavo.blockentity.machine.elevator;

import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.machine.elevator.ElevatorFloorBlock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

public final class ElevatorPulleyIndex {

	/**
	 * pulleys is ordered by Y for the tailMap lookup in above; floors maps each marker to its
	 * number; destinations maps floor number to height to marker positions.
	 */
	private record Column(
			TreeMap<Integer,BlockPos> pulleys,
			Map<BlockPos,Integer> floors,
			Map<Integer,TreeMap<Integer,HashSet<BlockPos>>> destinations
	) {}

	private final Map<Long,Column> columns = new HashMap<>();

	private ElevatorPulleyIndex() {}

	private static long key(BlockPos position) {
		// X takes the high 32 bits and Z is widened as unsigned so that a negative Z cannot
		// sign-extend over X; x=1, z=-1 gives 0x00000001FFFFFFFF.
		return ((long) position.getX() << 32) | Integer.toUnsignedLong(position.getZ());
	}

	private static Column column(ServerLevel level,BlockPos position) {
		ElevatorPulleyIndex index = level.cytavo$elevatorPulleys();
		// The index is created lazily and attached to the level, while find below only reads and
		// never creates.
		if (index == null) level.cytavo$elevatorPulleys(index = new ElevatorPulleyIndex());
		return index.columns.computeIfAbsent(key(position),ignored->new Column(new TreeMap<>(),new HashMap<>(),new HashMap<>()));
	}

	private static @Nullable Column find(ServerLevel level,BlockPos position) {
		ElevatorPulleyIndex index = level.cytavo$elevatorPulleys();
		return index == null ? null : index.columns.get(key(position));
	}

	public static void add(ServerLevel level,BlockPos position) {
		Column column = column(level,position);
		column.pulleys.put(position.getY(),position.immutable());
		refresh(level,column);
	}

	public static void remove(ServerLevel level,BlockPos position) {
		Column column = find(level,position);
		if (column == null) return;
		column.pulleys.remove(position.getY());
		refresh(level,column);
	}

	/** Registers a floor marker with its floor number and height in the column of the given shaft. */
	public static void watch(ServerLevel level,BlockPos center,BlockPos floor,int number) {
		// Removing any previous entry first keeps a marker from staying under an old number when
		// it is registered again within the same column.
		unwatch(level,center,floor);
		Column column = column(level,center);
		column.floors.put(floor.immutable(),number);
		column.destinations.computeIfAbsent(number,ignored->new TreeMap<>())
				.computeIfAbsent(floor.getY(),ignored->new HashSet<>())
				.add(floor.immutable());
	}

	public static void unwatch(ServerLevel level,BlockPos center,BlockPos floor) {
		Column column = find(level,center);
		if (column == null) return;
		Integer number = column.floors.remove(floor);
		if (number == null) return;
		TreeMap<Integer,HashSet<BlockPos>> heights = column.destinations.get(number);
		HashSet<BlockPos> markers = heights.get(floor.getY());
		markers.remove(floor);
		// Empty inner collections are pruned so that destination sees a missing number as absent
		// instead of as an empty map.
		if (markers.isEmpty()) heights.remove(floor.getY());
		if (heights.isEmpty()) column.destinations.remove(number);
	}

	private static void refresh(ServerLevel level,Column column) { // Copy first so a block-entity link repair cannot invalidate iteration.
		for (BlockPos position : List.copyOf(column.floors.keySet()))
			if (ChunkUtil.blockEntityIfLoaded(level,position) instanceof ElevatorFloorBlockEntity floor)
				floor.refreshLinks();
	}

	/**
	 * Exact-height selector for a floor number.  All loaded floors with this number that are
	 * linked to the given pulley and face into this shaft must agree on one destination Y;
	 * otherwise no destination is returned.
	 */
	public static OptionalDouble destination(ServerLevel level,BlockPos center,BlockPos pulley,int number) {
		Column column = find(level,center);
		// An unloaded centre chunk gives no destination, even when the markers are cached.
		if (column == null || ChunkUtil.chunkIfLoaded(level,center) == null) return OptionalDouble.empty();
		TreeMap<Integer,HashSet<BlockPos>> heights = column.destinations.get(number);
		if (heights == null) return OptionalDouble.empty();
		OptionalDouble result = OptionalDouble.empty();
		// Heights are visited in ascending order, and at each height the first marker that
		// qualifies settles that height before the loop moves on.
		for (var entry : heights.entrySet()) {
			for (BlockPos position : entry.getValue()) {
				if (ChunkUtil.blockEntityIfLoaded(level,position) instanceof ElevatorFloorBlockEntity floor
						&& floor.floor() == number
						&& pulley.equals(floor.pulleyPosition())
						// The destination face must still lead into the watching shaft, not
						// merely satisfy the cached pulley/floor pair.
						&& key(position.relative(floor.getBlockState().getValue(ElevatorFloorBlock.FACING).getOpposite())) == key(center)) {
					// Two qualifying markers for floor 3 at Y 64 and Y 70 disagree, so the result
					// is empty.
					if (result.isPresent() && result.getAsDouble() != entry.getKey()) return OptionalDouble.empty();
					result = OptionalDouble.of(entry.getKey());
					break;
				}
			}
		}
		return result;
	}

	public static @Nullable ElevatorPulleyBlockEntity above(ServerLevel level,BlockPos position) {
		Column column = find(level,position);
		if (column == null) return null;
		// The inclusive tailMap starts at the given Y and ascends, so the nearest pulley at or
		// above the position is tried first; positions where the lookup yields no pulley are
		// skipped.
		for (BlockPos target : column.pulleys.tailMap(position.getY(),true).values()) {
			if (ChunkUtil.chunkIfLoaded(level,target) == null) return null; // Never query through a presently unloaded column.
			ElevatorPulleyBlockEntity pulley = ElevatorLinks.pulley(level,target);
			if (pulley != null) return pulley;
		}
		return null;
	}
}
