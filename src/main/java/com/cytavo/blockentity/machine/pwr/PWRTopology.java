/*
 * Flood-fills outward from a trigger block through blocks that are reactor parts or corium,
 * reading each block through a View. It sorts visited blocks into sets by their flag bits and
 * samples nearby non-part blocks for explosion resistance to derive a toughness value. It also
 * builds a top-down projection of display blocks and closes the gaps in it. Each scan runs on a
 * fresh instance because all of this is accumulated in fields.
 */
package com.cytavo.blockentity.machine.pwr;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class PWRTopology {
	/**
	 * Only horizontal steps, used when filling projection gaps.
	 */
	private static final Direction[] PROJECTION_DIRECTIONS = {
			Direction.SOUTH,Direction.WEST,Direction.NORTH,Direction.EAST
	};
	/**
	 * Bit flags returned by View.flags. LOADED means the block could be read at all.
	 */
	public static final int PART = 1 << 0;
	public static final int FUEL = 1 << 1;
	public static final int CONTROL = 1 << 2;
	public static final int CHANNEL = 1 << 3;
	public static final int CONDUCTOR = 1 << 4;
	public static final int EXCHANGER = 1 << 5;
	public static final int ACTIVE = 1 << 6;
	public static final int CANDIDATE = 1 << 7;
	public static final int DISPLAY = 1 << 8;
	public static final int FINITE_CORIUM = 1 << 9;
	public static final int SOLID_CORIUM = 1 << 10;
	public static final int SOLID = 1 << 11;
	public static final int LOADED = 1 << 12;
	interface View {
		boolean valid(BlockPos position);
		int flags(BlockPos position);
		float resistance(BlockPos position);
	}
	/**
	 * One projected column: the highest display block at that x/z, with fuel set when it is an
	 * active fuel cell.
	 */
	record Projection(int x,int y,int z,boolean fuel) {
		BlockPos position() {
			return new BlockPos(x,y,z);
		}
	}
	/**
	 * readPositions holds every position passed to flags, including neighbors that did not join.
	 * complete is false when any of those positions was unloaded.
	 */
	record Result(LongSet members,LongSet candidates,LongSet fuels,LongSet controls,LongSet channels,
						 LongSet exchangers,LongSet corium,LongSet readPositions,int conductors,int toughness,
						 List<Projection> projection,boolean complete) {}
	private final View view;
	private final LongOpenHashSet members = new LongOpenHashSet();
	private final LongOpenHashSet candidates = new LongOpenHashSet();
	private final LongOpenHashSet fuels = new LongOpenHashSet();
	private final LongOpenHashSet controls = new LongOpenHashSet();
	private final LongOpenHashSet channels = new LongOpenHashSet();
	private final LongOpenHashSet exchangers = new LongOpenHashSet();
	private final LongOpenHashSet corium = new LongOpenHashSet();
	private final LongOpenHashSet visited = new LongOpenHashSet();
	private final LongOpenHashSet reads = new LongOpenHashSet();
	/**
	 * Keyed by packed x/z. Insertion order makes the returned projection list deterministic.
	 */
	private final Map<Long,Projection> projection = new LinkedHashMap<>();
	private boolean complete = true;
	private float resistanceSum;
	private float resistanceMaximum;
	/**
	 * samples counts every loaded non-part neighbor sampled, while the sum and maximum only
	 * include solid ones.
	 */
	private float samples;
	private int conductors;
	/**
	 * The bounds start inverted so the first projected block sets them. They limit the walks in
	 * fillProjection.
	 */
	private int minX = Integer.MAX_VALUE;
	private int maxX = Integer.MIN_VALUE;
	private int minZ = Integer.MAX_VALUE;
	private int maxZ = Integer.MIN_VALUE;
	private PWRTopology(View view) {
		this.view = view;
	}
	static Result scan(View view,BlockPos trigger) {
		return new PWRTopology(view).scan(trigger);
	}
	private int flags(BlockPos position) {
		reads.add(position.asLong());
		// Out-of-world positions report only LOADED, so they neither clear complete nor join the
		// structure.
		if (!view.valid(position)) return LOADED;
		var flags = view.flags(position);
		if ((flags & LOADED) == 0) complete = false;
		return flags;
	}
	private Result scan(BlockPos trigger) {
		var queue = new ArrayDeque<BlockPos>();
		queue.add(trigger);
		while (!queue.isEmpty()) {
			// Since additions go through addLast, taking from the tail makes the traversal
			// depth-first. A position can be queued twice, and the visited check drops the repeat.
			var position = queue.removeLast();
			if (!visited.add(position.asLong())) continue;
			var flags = flags(position);
			if ((flags & LOADED) == 0) continue;
			if ((flags & (PART | FINITE_CORIUM | SOLID_CORIUM)) == 0) continue;
			// Finite corium is kept apart from members. Solid corium, which lacks PART, still
			// becomes a member, so each later test checks its own bits.
			if ((flags & FINITE_CORIUM) != 0) {
				corium.add(position.asLong());
			} else {
				members.add(position.asLong());
				if ((flags & (PART | ACTIVE | CANDIDATE)) == (PART | ACTIVE | CANDIDATE)) candidates.add(position.asLong());
				var fuel = (flags & (FUEL | ACTIVE)) == (FUEL | ACTIVE);
				if (fuel) fuels.add(position.asLong());
				if ((flags & (CONTROL | ACTIVE)) == (CONTROL | ACTIVE)) controls.add(position.asLong());
				if ((flags & (CHANNEL | CONDUCTOR)) != 0) channels.add(position.asLong());
				if ((flags & CONDUCTOR) != 0) conductors++;
				if ((flags & EXCHANGER) != 0) exchangers.add(position.asLong());
				if ((flags & DISPLAY) != 0) project(position,fuel);
			}
			// Checks all six directions at distances 1 and 2. An out-of-world block at distance 1
			// skips distance 2 in that direction as well. Neighbors are read again for every
			// member, so one block next to two members is sampled twice.
			for (var axis = Direction.VALUES.length - 1; axis >= 0; axis--)
				for (var distance = 1; distance <= 2; distance++) {
					var direction = Direction.VALUES[axis];
					var neighbor = position.relative(direction,distance);
					if (!view.valid(neighbor)) break;
					var neighborFlags = flags(neighbor);
					if ((neighborFlags & LOADED) == 0) continue;
					// Only direct neighbors join the flood. Blocks two away are sampled for
					// resistance only.
					if (distance == 1 && (neighborFlags & (PART | FINITE_CORIUM | SOLID_CORIUM)) != 0) queue.addLast(neighbor);
					if ((neighborFlags & PART) != 0) continue;
					samples++;
					if ((neighborFlags & SOLID) != 0) {
						var resistance = view.resistance(neighbor);
						resistanceSum += resistance;
						resistanceMaximum = Math.max(resistanceMaximum,resistance);
					}
				}
		}
		fillProjection();
		return new Result(members,candidates,fuels,controls,channels,exchangers,corium,reads,conductors,
								 PWRDiagnosisMath.toughness(resistanceSum,resistanceMaximum,samples),
								 List.copyOf(projection.values()),complete);
	}
	/// Packs x into the high and z into the low 32 bits.
	private static long key(int x,int z) {
		// Masking z stops its sign extension from overwriting x. For example, key(-1, 2) keeps -1
		// in the high half and 2 in the low half.
		return (long)x << 32 | z & 0xFFFFFFFFL;
	}
	private void project(BlockPos position,boolean fuel) {
		var key = key(position.getX(),position.getZ());
		var previous = projection.get(key);
		var previousY = previous == null ? Integer.MIN_VALUE : previous.y;
		var previousFuel = previous != null && previous.fuel;
		// Replaces the entry when the new block is higher or turns a non-fuel entry into fuel, but
		// a fuel entry is never replaced by a non-fuel one. Example: fuel at y 3 stays over
		// non-fuel at y 8, while fuel at y 8 replaces it.
		if (!((position.getY() > previousY || fuel && !previousFuel) && (fuel || !previousFuel))) return;
		projection.put(key,new Projection(position.getX(),position.getY(),position.getZ(),fuel));
		minX = Math.min(minX,position.getX());
		maxX = Math.max(maxX,position.getX());
		minZ = Math.min(minZ,position.getZ());
		maxZ = Math.max(maxZ,position.getZ());
	}
	private void fillProjection() {
		// Walks start only from entries present before filling, though a walk can stop at an entry
		// filled earlier. If a walk reaches the bounds without finding an entry, its gap is
		// dropped. Example: entries at x 0 (y 4) and x 3 (y 2) fill x 1 and 2 at y 2.
		for (var from : List.copyOf(projection.values()))
			for (var direction : PROJECTION_DIRECTIONS) {
				var gap = new ArrayList<Long>();
				for (int distance = 1; ; distance++) {
					var x = from.x + direction.getStepX() * distance;
					var z = from.z + direction.getStepZ() * distance;
					if (x < minX || x > maxX || z < minZ || z > maxZ) break;
					var candidateKey = key(x,z);
					var candidate = projection.get(candidateKey);
					if (candidate == null) {
						gap.add(candidateKey);
						continue;
					}
					var height = Math.min(from.y,candidate.y);
					for (var missing : gap)
						projection.put(missing,new Projection((int)(missing >> 32),height,(int)(long)missing,false));
					break;
				}
			}
	}
}
