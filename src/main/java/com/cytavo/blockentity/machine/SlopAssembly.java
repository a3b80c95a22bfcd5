/*
 * Keeps, for each server level, a reverse index from every block position and chunk inside a slop
 * core's structure to the packed positions of the cores covering it. Because of this index, a
 * block or chunk event can reach just the cores it affects. attach and detach walk the core's
 * shape to add or remove it. changed and chunkReadabilityChanged look up the affected owners and
 * then refresh them, re-index them or mark them unreadable. Both maps store linked lists in one
 * shared node pool.
 */
package com.cytavo.blockentity.machine;

import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/** Index from block positions and chunks to the slop cores whose structure covers them. */
public final class SlopAssembly {
	private static final long[] NONE = new long[0];
	/**
	 * Maps a key to its head node. The default of -1 doubles as the end-of-list marker.
	 */
	private final Long2IntOpenHashMap cells = new Long2IntOpenHashMap();
	private final Long2IntOpenHashMap chunks = new Long2IntOpenHashMap();
	/**
	 * In the node pool, owners[n] is a packed core position and next[n] is the following node or
	 * -1. size counts the nodes ever allocated, and free heads the recycle list.
	 */
	private long[] owners = new long[256];
	private int[] next = new int[256];
	private int size;
	private int free = -1;

	private SlopAssembly() {
		cells.defaultReturnValue(-1);
		chunks.defaultReturnValue(-1);
	}

	/**
	 * The index is created lazily here on first attach. The lookups below just return early when
	 * no index exists.
	 */
	private static SlopAssembly of(ServerLevel server) {
		SlopAssembly index = server.cytavo$slopAssembly();
		if (index == null) server.cytavo$slopAssembly(index = new SlopAssembly());
		return index;
	}

	static void attach(SlopBlockEntity core) {
		SlopAssembly index = of((ServerLevel)core.getLevel());
		LongOpenHashSet used = new LongOpenHashSet();
		long owner = core.getBlockPos().asLong();
		Direction facing = core.facing();
		// The facing is stored so that detach later walks exactly the same shape, even after the
		// core's facing has changed.
		core.indexedFacing = facing;
		SlopShape.visit(core.getBlockPos(), facing, (position, role) -> {
			index.insert(index.cells,position.asLong(),owner);
			used.add(ChunkPos.pack(position));
		});
		// The used set collapses the many cells in one chunk to a single chunk entry per core.
		for (long chunk : used) index.insert(index.chunks,chunk,owner);
		core.refreshStructure();
	}

	static void detach(SlopBlockEntity core) {
		// A null indexedFacing means the core is not indexed. That makes a repeated detach, or a
		// detach before attach, do nothing.
		if (core.indexedFacing == null) return;
		ServerLevel server = (ServerLevel)core.getLevel();
		SlopAssembly index = server.cytavo$slopAssembly();
		LongOpenHashSet used = new LongOpenHashSet();
		long owner = core.getBlockPos().asLong();
		Direction facing = core.indexedFacing;
		core.indexedFacing = null;
		SlopShape.visit(core.getBlockPos(), facing, (position, role) -> {
			index.remove(index.cells,position.asLong(),owner);
			used.add(ChunkPos.pack(position));
		});
		for (long chunk : used) index.remove(index.chunks,chunk,owner);
	}

	public static void changed(ServerLevel server, BlockPos position) {
		SlopAssembly index = server.cytavo$slopAssembly();
		if (index == null) return;
		// snapshot copies the owners first because detach and attach below edit these same lists
		// during the loop.
		for (long owner : index.snapshot(index.cells,position.asLong())) {
			if (ChunkUtil.blockEntityIfLoaded(server, BlockPos.of(owner)) instanceof SlopBlockEntity core) {
				// A changed facing makes the indexed shape stale, so the core is removed under its
				// old facing and re-added under the new one.
				if (core.indexedFacing != core.facing()) {
					detach(core);
					attach(core);
				} else core.refreshStructure();
			}
		}
	}

	public static void chunkReadabilityChanged(ServerLevel server, long chunk, boolean readable) {
		SlopAssembly index = server.cytavo$slopAssembly();
		if (index == null) return;
		for (long owner : index.snapshot(index.chunks,chunk)) {
			if (ChunkUtil.blockEntityIfLoaded(server, BlockPos.of(owner)) instanceof SlopBlockEntity core) {
				if (readable) core.refreshStructure();
				else core.unreadable();
			}
		}
	}

	// Each key heads a singly linked list of owner nodes; removed nodes are recycled through the free list.
	private void insert(Long2IntOpenHashMap heads, long key, long owner) {
		int head = heads.get(key);
		// An owner already listed under the key is not added twice.
		for (int node = head; node != -1; node = next[node]) if (owners[node] == owner) return;
		int node;
		if (free != -1) {
			node = free;
			free = next[node];
		} else {
			node = size++;
			// Both arrays double together when full, going from 256 to 512 nodes.
			if (node == owners.length) {
				owners = Arrays.copyOf(owners, owners.length * 2);
				next = Arrays.copyOf(next, next.length * 2);
			}
		}
		owners[node] = owner;
		// New nodes are prepended and become the key's head.
		next[node] = head;
		heads.put(key, node);
	}

	private void remove(Long2IntOpenHashMap heads, long key, long owner) {
		int previous = -1;
		for (int node = heads.get(key); node != -1; node = next[node]) {
			if (owners[node] != owner) {
				previous = node;
				continue;
			}
			if (previous == -1) {
				// Removing the key when its last node goes keeps get returning -1 for empty lists.
				if (next[node] == -1) heads.remove(key);
				else heads.put(key, next[node]);
			} else next[previous] = next[node];
			// If nodes 3 and then 5 are freed, the next two inserts reuse node 5 and then node 3.
			next[node] = free;
			free = node;
			return;
		}
	}

	/**
	 * Counts the list, then copies it into an exact-size array. An absent key yields the shared
	 * empty array.
	 */
	private long[] snapshot(Long2IntOpenHashMap heads, long key) {
		int head = heads.get(key);
		if (head == -1) return NONE;
		int count = 0;
		for (int node = head; node != -1; node = next[node]) count++;
		long[] result = new long[count];
		int at = 0;
		for (int node = head; node != -1; node = next[node]) result[at++] = owners[node];
		return result;
	}
}
