/*
 * Runs a 0-1 breadth-first search from a block through neighbouring blocks that take part to the
 * cheapest anchor, then walks that path back to rate the load on each block. simulate only reads
 * the world. handleBlock is the queued check that runs it and makes a failing block fall or break.
 * All checks in one server tick share the static budget and each level's checked set, both reset
 * by beginTick, which must run before that tick's checks.
 */
package com.cytavo.handler.seismic;

import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Whether a block is held up. Every block that takes part has a mass (from its hardness) and a
 * glue (from its blast resistance); air, fluids, replaceable and unbreakable blocks take no part.
 * Support runs down to an anchor: an unbreakable block, the bottom of the world, or an unloaded
 * chunk (which is never read, so it counts as holding). Resting on a block below costs nothing;
 * every step sideways or up is one block of span. Along the cheapest way to an anchor each block
 * carries span × mass against twice its glue; the worst such ratio says whether the structure
 * holds (below 1) or fails (1 or more). Gravity blocks have no glue and hold nothing sideways.
 */
public final class StructuralIntegrity {
	/** The worst load ratio along the supporting path; at 1 or more the block fails. */
	public record Simulation(double maxRatio) {}

	/** Cells one simulation may read before it gives up undecided. */
	private static final int MAX_VISITED = 4096;
	/** Cells the queued checks of one server tick may read in all. */
	private static final int TICK_BUDGET = 65_536;
	/**
	 * Shared by every level and spent by handleBlock; it can go below zero, because a whole search
	 * is charged after it finishes.
	 */
	private static int budget = TICK_BUDGET;

	private StructuralIntegrity() {}

	/** Unknown (-1) for blocks that take no part, else hardness × 2, at least 1. */
	public static int mass(BlockState state) {
		if (!participates(state)) return -1;
		// Example: stone, with hardness 1.5, gets mass 3; a block with hardness 0.2 rounds to 0
		// and is raised to 1.
		return Math.max(1, Math.round(state.getBlock().defaultDestroyTime() * 2F));
	}

	/** Unknown (-1) for blocks that take no part, 0 for gravity blocks, else the blast resistance rounded up, at least 1. */
	public static int glue(BlockState state) {
		if (!participates(state)) return -1;
		if (state.getBlock() instanceof FallingBlock) return 0;
		// Example: resistance 6 gives glue 6, and resistance 0.5 rounds up to 1.
		return Math.max(1, (int)Math.ceil(state.getBlock().getExplosionResistance()));
	}

	private static boolean participates(BlockState state) {
		// A negative destroy time marks an unbreakable block, which is an anchor rather than a
		// participant.
		return !state.isAir() && !state.liquid() && !state.canBeReplaced() && state.getBlock().defaultDestroyTime() >= 0;
	}

	/** An unbreakable solid block holds up whatever rests on it. */
	private static boolean anchor(BlockState state) {
		return !state.isAir() && state.getBlock().defaultDestroyTime() < 0;
	}

	/**
	 * Simulates the block at pos, or the given state as if it were placed there. Null when there
	 * is nothing to simulate (the block takes no part) or when the search grew too large to
	 * decide; callers treat that as held.
	 */
	public static @Nullable Simulation simulate(Level level, BlockPos pos, @Nullable BlockState placed) {
		// The count of cells read is thrown away here.
		return simulate(level, pos, placed, new int[1]);
	}

	/** As above; read[0] receives the number of cells the search visited. */
	private static @Nullable Simulation simulate(Level level, BlockPos pos, @Nullable BlockState placed, int[] read) {
		// A given placed state replaces the world's block at the origin wherever the search or the
		// walk-back reads it.
		BlockState self = placed != null ? placed : ChunkUtil.blockStateIfLoaded(level, pos);
		if (self == null || mass(self) < 0) return null;
		long origin = pos.asLong();
		// 0-1 breadth-first search: steps down cost nothing and go to the front of the queue.
		Long2IntOpenHashMap span = new Long2IntOpenHashMap();
		// A position missing from the map reads as MAX_VALUE, meaning not yet reached.
		span.defaultReturnValue(Integer.MAX_VALUE);
		Long2LongOpenHashMap parent = new Long2LongOpenHashMap();
		LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
		span.put(origin, 0);
		queue.enqueue(origin);
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		// The cheapest anchor seen so far and the block that reaches it.
		int best = Integer.MAX_VALUE;
		// The walk-back starts from last, the block that touched the cheapest anchor.
		long last = origin;
		while (!queue.isEmpty()) {
			long current = queue.dequeueLong();
			int cost = span.get(current);
			// Blocks leave the queue in order of cost, so nothing later can reach a cheaper anchor.
			if (cost >= best) break;
			// The size is checked as a block leaves the queue, so span can grow a little past
			// MAX_VISITED before the search stops.
			if (span.size() > MAX_VISITED) {
				read[0] = span.size();
				return null;
			}
			for (Direction direction : Direction.values()) {
				cursor.set(BlockPos.getX(current), BlockPos.getY(current), BlockPos.getZ(current)).move(direction);
				// Example: a block resting directly on bedrock costs 0; one held only by a side
				// neighbour that rests on bedrock reaches it at 1 + 0 = 1.
				int step = direction == Direction.DOWN ? 0 : 1;
				// The bottom of the world and unloaded chunks hold.
				BlockState state = cursor.getY() < level.getMinY() ? null
						: cursor.asLong() == origin ? self : ChunkUtil.blockStateIfLoaded(level, cursor);
				if (state == null || anchor(state)) {
					if (cost + step < best) {
						best = cost + step;
						last = current;
					}
					continue;
				}
				// Air, fluids and replaceable blocks neither hold a block up nor pass support on.
				if (mass(state) < 0) continue;
				long next = cursor.asLong();
				// Only a strictly cheaper cost reopens a block, so each block keeps its best-known
				// cost.
				if (cost + step >= span.get(next)) continue;
				span.put(next, cost + step);
				parent.put(next, current);
				// Free downward steps go to the front of the queue, which keeps the queue in cost
				// order as the early break above requires.
				if (step == 0) queue.enqueueFirst(next); else queue.enqueue(next);
			}
		}
		read[0] = span.size();
		// Without any anchor nothing holds this structure up at all.
		return best == Integer.MAX_VALUE ? new Simulation(Double.POSITIVE_INFINITY)
				: new Simulation(worst(last, best, span, parent, origin, self, level));
	}

	/**
	 * Walks back from the last block before the anchor to the origin. A block at cost c from the
	 * origin carries the rest of the span, total - c.
	 */
	private static double worst(long last, int total, Long2IntOpenHashMap span, Long2LongOpenHashMap parent,
			long origin, BlockState self, Level level) {
		double worst = 0D;
		long current = last;
		while (true) {
			BlockState state = current == origin ? self : ChunkUtil.blockStateIfLoaded(level, BlockPos.of(current));
			// Example: with a total of 3, the origin at cost 0 carries 3 and a block at cost 2
			// carries 1; a block at the full total carries nothing.
			int carried = total - span.get(current);
			if (state != null && carried > 0) {
				int glue = glue(state);
				// Example: mass 3 and glue 6 carrying 3 gives 3 × 3 / 12 = 0.75, which holds; a
				// gravity block with zero glue that carries any span fails.
				double ratio = glue <= 0 ? Double.POSITIVE_INFINITY : carried * (double)mass(state) / (2D * glue);
				worst = Math.max(worst, ratio);
			}
			if (current == origin) return worst;
			// Parent links lead back to the origin, whose check above ends the loop.
			current = parent.get(current);
		}
	}

	/** Starts a server tick: clears the positions checked last tick and refills the work budget. */
	public static void beginTick(MinecraftServer server) {
		budget = TICK_BUDGET;
		for (ServerLevel level : server.getAllLevels())
			level.cytavo$seismicChecked().clear();
	}

	/**
	 * A queued check: a block that is no longer held falls (full blocks without a block entity) or
	 * breaks. Each position is checked at most once a tick; once the tick's budget is spent the
	 * position waits for the next tick.
	 */
	public static void handleBlock(ServerLevel level, BlockPos pos) {
		// Checked positions are skipped before the budget test, so a position already handled this
		// tick is never queued again.
		if (level.cytavo$seismicChecked().contains(pos.asLong())) return;
		if (budget <= 0) {
			// The position is not marked as checked, so a later tick handles it.
			level.cytavo$seismicQueue().add(pos.asLong());
			return;
		}
		// Marked before simulating, so a block that holds or is left undecided is not checked
		// again this tick.
		level.cytavo$seismicChecked().add(pos.asLong());
		BlockState state = ChunkUtil.blockStateIfLoaded(level, pos);
		if (state == null || mass(state) < 0) return;
		int[] read = new int[1];
		Simulation simulation = simulate(level, pos, null, read);
		// The cells read are charged even when the search gave up undecided.
		budget -= read[0];
		if (simulation == null || simulation.maxRatio() < 1D) return;
		// Example: a failing stone block with no block entity and a full collision box becomes a
		// falling block, while a slab or chest is destroyed and drops its items.
		if (!state.hasBlockEntity() && state.isCollisionShapeFullBlock(level, pos))
			FallingBlockEntity.fall(level, pos, state);
		else
			level.destroyBlock(pos, true);
	}
}
