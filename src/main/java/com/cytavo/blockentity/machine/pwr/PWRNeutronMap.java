/*
 * Builds, for one receiver block, the list of fuel columns and reflectors whose neutron flux
 * reaches it, and later sums that flux. build reads block flags through a View and sizes the
 * column from the fuel below the receiver. It then traces the two side neighbours of each diagonal
 * and the four straight lines up to 19 blocks out, narrowing open rows at resistant blocks and
 * gathering moderators and control rods as it goes. Every read position is recorded, and an
 * unloaded block aborts the scan with an incomplete Result. Result.incoming re-reads flux and rod
 * positions from the View on each call, so the geometry stays valid while rods move.
 */
package com.cytavo.blockentity.machine.pwr;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Bounded neutron geometry for one receiver. Control coverage is resolved per rod
 * whenever the incoming flux is evaluated.
 */
public final class PWRNeutronMap {
	/**
	 * Bit flags returned by View.flags; any in-bounds block read without LOADED aborts the scan.
	 */
	public static final int FUEL = 1;
	public static final int CONTROL = 1 << 1;
	public static final int REFLECTOR = 1 << 2;
	public static final int MODERATOR = 1 << 3;
	public static final int RESISTANT = 1 << 4;
	public static final int TOP = 1 << 5;
	public static final int LOADED = 1 << 6;

	interface View {
		boolean valid(BlockPos position);
		int flags(BlockPos position);
		double controlPosition(BlockPos position);
		double flux(BlockPos position,boolean moderated);
	}

	/**
	 * topDepth is the rod's top measured downward from the receiver layer, negative when above it,
	 * and height is its length in blocks.
	 */
	record Control(BlockPos position,int topDepth,int height) {}

	/**
	 * areas are the open fractions of the receiver height, 0 to 1, that the source shines through;
	 * controls are the rods met before it; moderation is the share of its rows that have a
	 * moderator.
	 */
	record Retrieval(BlockPos fuel,List<PWRControlCoverage.Span> areas,List<Control> controls,double moderation) {
		double open(View view,int columns) {
			// Rod positions are read from the view on every call; the receiver height is passed to
			// PWRControlCoverage.open as the column count.
			List<PWRControlCoverage.Rod> rods = new ArrayList<>(controls.size());
			for (Control control : controls)
				rods.add(new PWRControlCoverage.Rod(control.topDepth,control.height,view.controlPosition(control.position)));
			return PWRControlCoverage.open(areas,rods,columns);
		}
		double flux(View view) {
			// With moderation 0.25 the result is 0.75 of the plain flux plus 0.25 of the moderated
			// flux.
			return view.flux(fuel,false) * (1.0 - moderation) + view.flux(fuel,true) * moderation;
		}
	}

	record Corner(Retrieval first,Retrieval second) {}

	record Result(int height,List<Retrieval> linear,List<Corner> corners,LongSet readPositions,boolean complete) {
		double incoming(View view) {
			// An incomplete map contributes nothing rather than a partial sum.
			if (!complete)
				return 0.0;
			double result = 0.0;
			for (Corner corner : corners) {
				// Each half of a corner weighs half the height, so a source reached through both
				// side neighbours counts as much as one straight-line source.
				result += corner.first.flux(view) * corner.first.open(view,height) * height / 2.0;
				result += corner.second.flux(view) * corner.second.open(view,height) * height / 2.0;
			}
			for (Retrieval retrieval : linear)
				result += retrieval.flux(view) * retrieval.open(view,height) * height;
			return result;
		}
	}

	private static final class Rows {
		int min;
		int max;

		Rows(int min,int max) {
			this.min = min;
			this.max = max;
		}
	}

	/**
	 * Only used to unwind build when a block is unloaded, so stack trace capture is skipped.
	 */
	private static final class Missing extends RuntimeException {
		@Override
		public synchronized Throwable fillInStackTrace() {
			return this;
		}
	}

	private final View view;
	private final BlockPos receiver;
	/**
	 * Packed positions of every block read, including those read before an abort; Result exposes
	 * this same set.
	 */
	private final LongOpenHashSet reads = new LongOpenHashSet();
	private int height;

	private PWRNeutronMap(View view,BlockPos receiver) {
		this.view = view;
		this.receiver = receiver;
	}

	static Result build(View view,BlockPos receiver) {
		return new PWRNeutronMap(view,receiver).build();
	}

	private int flags(BlockPos position) {
		reads.add(position.asLong());
		// Out-of-world positions read as loaded with no other flags, so they end scans like empty
		// space instead of aborting.
		if (!view.valid(position))
			return LOADED;
		int flags = view.flags(position);
		if ((flags & LOADED) == 0)
			throw new Missing();
		return flags;
	}

	private Result build() {
		List<Retrieval> linear = new ArrayList<>();
		List<Corner> corners = new ArrayList<>();
		try {
			// With three fuel blocks below the receiver, height ends at 4, covering depths 0 to 3
			// including the receiver's own layer.
			for (height = 1; view.valid(receiver.below(height)) && (flags(receiver.below(height)) & FUEL) != 0; height++) {
			}
			for (int x : new int[] { -1,1 })
				for (int z : new int[] { -1,1 }) {
					List<Map<BlockPos,Retrieval>> fuelPaths = new ArrayList<>(2);
					List<Map<BlockPos,Retrieval>> reflectorPaths = new ArrayList<>(2);
					// Path 0 reaches the diagonal through the neighbour along z, path 1 through
					// the neighbour along x; each path keeps its own rows, rods and moderators.
					for (int i = 0; i < 2; i++) {
						List<Rows> openAreas = rows();
						Map<BlockPos,Control> controls = new LinkedHashMap<>();
						Set<Integer> moderated = new HashSet<>();
						Map<BlockPos,Retrieval> reflectors = new LinkedHashMap<>();
						Map<BlockPos,Retrieval> fuel = new LinkedHashMap<>();
						trace(receiver.offset(i == 0 ? 0 : x,0,i == 0 ? z : 0),openAreas,controls,moderated,reflectors);
						search(receiver.offset(x,0,z),openAreas,controls,moderated,fuel);
						reflectorPaths.add(reflectors);
						fuelPaths.add(fuel);
					}
					// Only sources found by both paths become corners; reflectors are keyed by the
					// receiver, so they pair when both side neighbours reflect.
					pair(fuelPaths.get(0),fuelPaths.get(1),corners);
					pair(reflectorPaths.get(0),reflectorPaths.get(1),corners);
				}
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				List<Rows> openAreas = rows();
				Map<BlockPos,Control> controls = new LinkedHashMap<>();
				Set<Integer> moderated = new HashSet<>();
				// Stops after 19 blocks, at the world edge, or once resistant blocks have closed
				// every row.
				for (int x = 1; x < 20 && !openAreas.isEmpty(); x++) {
					BlockPos base = receiver.relative(direction,x);
					if (!view.valid(base))
						break;
					Map<BlockPos,Retrieval> hits = new LinkedHashMap<>();
					trace(base,openAreas,controls,moderated,hits);
					linear.addAll(hits.values());
					Map<BlockPos,Retrieval> fuel = new LinkedHashMap<>();
					// search gets its own copies, so the fuel found here sees this column's rods
					// without sharing row objects with the next trace.
					search(base,copyRows(openAreas),new LinkedHashMap<>(controls),moderated,fuel);
					linear.addAll(fuel.values());
				}
			}
			return new Result(height,List.copyOf(linear),List.copyOf(corners),reads,true);
		} catch (Missing ignored) {
			return new Result(height,List.of(),List.of(),reads,false);
		}
	}

	private static void pair(Map<BlockPos,Retrieval> first,Map<BlockPos,Retrieval> second,List<Corner> out) {
		for (Map.Entry<BlockPos,Retrieval> entry : first.entrySet()) {
			Retrieval other = second.get(entry.getKey());
			if (other != null)
				out.add(new Corner(entry.getValue(),other));
		}
	}

	private List<Rows> rows() {
		List<Rows> out = new ArrayList<>();
		// One row spanning the receiver layer down to the last fuel block.
		out.add(new Rows(0,height-1));
		return out;
	}

	private static List<Rows> copyRows(List<Rows> rows) {
		List<Rows> out = new ArrayList<>(rows.size());
		for (Rows row : rows)
			out.add(new Rows(row.min,row.max));
		return out;
	}

	private List<PWRControlCoverage.Span> spans(List<Rows> rows) {
		List<PWRControlCoverage.Span> out = new ArrayList<>(rows.size());
		for (Rows row : rows)
			out.add(new PWRControlCoverage.Span((double) row.min / height,(double) (row.max + 1) / height));
		return out;
	}

	// Finds fuel columns in the open rows: walks up to the column top, then down to its bottom.
	private void search(BlockPos base,List<Rows> openAreas,Map<BlockPos,Control> controls,Set<Integer> moderated,Map<BlockPos,Retrieval> out) {
		List<PWRControlCoverage.Span> areas = spans(openAreas);
		Set<Integer> visited = new HashSet<>();
		for (Rows openArea : openAreas)
			for (int startDepth = openArea.min; startDepth <= openArea.max; startDepth++) {
				// y climbs toward the column top; reaching non-fuel ends this start depth without
				// a hit, and visited stops later start depths from rescanning.
				int y = startDepth;
				while (!visited.contains(y) && view.valid(base.below(y))) {
					visited.add(y);
					int flags = flags(base.below(y));
					if ((flags & FUEL) == 0)
						break;
					if ((flags & TOP) == 0) {
						y--;
						continue;
					}
					// The bottom extends from the start depth through fuel not flagged TOP, so a
					// column stacked below stays separate.
					int bottom = startDepth;
					while (view.valid(base.below(bottom+1)) && (flags(base.below(bottom+1)) & (FUEL | TOP)) == FUEL) {
						bottom++;
						visited.add(bottom);
					}
					// Moderation is the share of the column's depths marked by earlier traces: 2
					// of 4 gives 0.5.
					int moderatedCount = 0;
					for (int depth = y; depth <= bottom; depth++)
						if (moderated.contains(depth))
							moderatedCount++;
					List<PWRControlCoverage.Span> fuelArea = List.of(new PWRControlCoverage.Span((double) y / height,(double) (bottom + 1) / height));
					// Keyed by the column's top block so that pair can match the same column
					// across both corner paths.
					out.put(base.below(y),new Retrieval(base.below(y),List.copyOf(PWRControlCoverage.intersect(areas,fuelArea)),List.copyOf(controls.values()),(double) moderatedCount / (bottom - y + 1)));
					break;
				}
			}
	}

	// Scans one column: records moderators and reflectors, splits open rows at resistant blocks and collects control rods.
	private void trace(BlockPos base,List<Rows> openAreas,Map<BlockPos,Control> controls,Set<Integer> moderated,Map<BlockPos,Retrieval> reflectors) {
		// Spans are taken before this column splits the rows, so its own resistant blocks don't
		// narrow the reflector found here.
		List<PWRControlCoverage.Span> areas = spans(openAreas);
		boolean[] reflecting = new boolean[height];
		for (int depth = 0; depth < height; depth++) {
			Rows open = null;
			for (Rows row : openAreas)
				if (row.min <= depth && depth <= row.max) {
					open = row;
					break;
				}
			if (open == null)
				continue;
			int flags = flags(base.below(depth));
			// Depths go into the set shared along the path, so columns searched later count them
			// too.
			if ((flags & MODERATOR) != 0)
				moderated.add(depth);
			reflecting[depth] = (flags & REFLECTOR) != 0;
			// A resistant depth is cut out of its row: row 0 to 3 blocked at 1 leaves 0 to 0 and 2
			// to 3.
			if ((flags & RESISTANT) != 0) {
				openAreas.remove(open);
				if (open.min < depth)
					openAreas.add(new Rows(open.min,depth-1));
				if (depth < open.max)
					openAreas.add(new Rows(depth+1,open.max));
			}
		}
		List<PWRControlCoverage.Span> reflected = new ArrayList<>();
		int moderatedCount = 0;
		int reflectingCount = 0;
		for (int depth = 0; depth < height; ) {
			if (!reflecting[depth]) {
				depth++;
				continue;
			}
			int start = depth;
			for (; depth < height && reflecting[depth]; depth++)
				if (moderated.contains(depth))
					moderatedCount++;
			reflected.add(new PWRControlCoverage.Span((double) start / height,(double) depth / height));
			reflectingCount += depth - start;
		}
		if (!reflected.isEmpty())
			reflectors.put(receiver,new Retrieval(receiver,List.copyOf(PWRControlCoverage.intersect(areas,reflected)),List.copyOf(controls.values()),(double) moderatedCount / reflectingCount));
		Integer top = null;
		// A rod through the base is followed upward to its top, giving a negative depth: two rod
		// blocks above give -2.
		if ((flags(base) & CONTROL) != 0) {
			top = 0;
			BlockPos above = base.above();
			while (view.valid(above) && (flags(above) & CONTROL) != 0) {
				top--;
				above = above.above();
			}
		}
		// Runs on past height while a rod is open so its full length is measured: a top of -2
		// ending before depth 4 gives height 6.
		for (int depth = 0; depth <= height || top != null; depth++) {
			BlockPos position = base.below(depth);
			boolean control = view.valid(position) && (flags(position) & CONTROL) != 0;
			if (top == null) {
				if (control)
					top = depth;
			} else if (!control) {
				if (top <= height)
					controls.put(base.below(top),new Control(base.below(top),top,depth-top));
				top = null;
			}
		}
	}
}
