/*
 * Sets and clears the SCRAM latch on automatic RBMK control columns. latch() sets it on automatic
 * columns in a console's 15x15 target area. acknowledge() clears it on one column and, if asked,
 * on every automatic column found by a bounded breadth-first flood fill over horizontally adjacent
 * loaded RBMK parts.
 */
package com.cytavo.blockentity.machine.rbmk;

import com.hbm.blockentity.machine.rbmk.RBMKBaseBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class CursedRBMKAcknowledgement {
	private CursedRBMKAcknowledgement() { }
	/**
	 * The budget counts dequeued positions, not columns found.
	 */
	public static void family(ServerLevel level , BlockPos origin) { family(level , origin , 50000); }
	/**
	 * When all is true, the column's level must be a ServerLevel or the cast throws.
	 */
	public static void acknowledge(RBMKControlAutoBlockEntity column , boolean all) {
		column.cursed$scrammed(false);
		if (all) family((ServerLevel)column.getLevel() , column.getBlockPos());
	}
	public static void latch(RBMKConsoleBlockEntity console) {
		// Latch every automatic column within the console's 15x15 area.
		for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) {
			// Scans only the targetY layer, from target minus 7 to plus 7 on X and Z.
			BlockPos one = new BlockPos(console.targetX() + dx , console.targetY() , console.targetZ() + dz);
			if (ChunkUtil.blockEntityIfLoaded(console.getLevel() , one) instanceof CursedRBMKAutoControl auto) auto.cursed$scrammed(true);
		}
	}
	private static void family(ServerLevel level , BlockPos origin , int visitBudget) {
		ReferenceOpenHashSet<RBMKBaseBlockEntity> columns = new ReferenceOpenHashSet<>();
		LongArrayFIFOQueue pending = new LongArrayFIFOQueue();
		// Flood-fill over horizontally connected loaded columns, bounded by the visit budget.
		pending.enqueue(origin.asLong());
		// Every dequeue spends budget, including positions that are empty or already seen.
		// Neighbours are queued only when a column is first added, so revisits spread nothing.
		for (int remaining = visitBudget; !pending.isEmpty() && remaining-- != 0;) {
			BlockPos one = BlockPos.of(pending.dequeueLong());
			if (ChunkUtil.blockEntityIfLoaded(level , one) instanceof RBMKBaseBlockEntity column && columns.add(column)) {
				pending.enqueue(one.east().asLong());
				pending.enqueue(one.west().asLong());
				pending.enqueue(one.south().asLong());
				pending.enqueue(one.north().asLong());
			}
		}
		// Non-automatic RBMK parts only link the fill together and are left untouched.
		for (RBMKBaseBlockEntity column : columns) {
			if (column instanceof CursedRBMKAutoControl auto) auto.cursed$scrammed(false);
		}
	}
}
