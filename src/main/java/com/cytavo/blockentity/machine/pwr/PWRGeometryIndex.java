/*
 * Keeps a registry of which listeners watch which block positions and chunks, and for which roles,
 * then routes block changes, chunk residency changes and payload changes to them. replace records
 * a listener's position set for one role, and link and unlink keep two tables in step: one keyed
 * by packed block position and one by packed chunk, each mapping a listener to an OR of role bits.
 * Each listener's Reads entry is bound to its block entity through ForeignBridges. Severing it
 * unlinks everything but keeps the owned sets, so rearm can relink them.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.capability.Binding;
import com.hbm.capability.ForeignBridges;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class PWRGeometryIndex { // 중성 + 어셈블리
	/**
	 * bit() turns a role into a mask (NEUTRONS 1, ASSEMBLY 2), and masks for the same listener are
	 * OR-ed together in the tables.
	 */
	public enum Role {
		NEUTRONS,
		ASSEMBLY;

		private static final int COUNT = values().length;

		public int bit() {
			return 1 << ordinal();
		}
	}

	/**
	 * Packed chunk keys reported unreadable; a key is added only while some listener watches that
	 * chunk, and dropUnread prunes it once none does.
	 */
	private final LongOpenHashSet unreadable = new LongOpenHashSet();
	private final Long2ObjectOpenHashMap<Reference2IntOpenHashMap<PWRGeometryListener>> chunkListeners = new Long2ObjectOpenHashMap<>();
	private final Long2ObjectOpenHashMap<Reference2IntOpenHashMap<PWRGeometryListener>> listeners = new Long2ObjectOpenHashMap<>();
	/**
	 * One entry per listener that has called replace and not yet forget, holding its owned sets
	 * and severed flag.
	 */
	private final Reference2ObjectOpenHashMap<PWRGeometryListener, Reads> reads = new Reference2ObjectOpenHashMap<>();

	public static void changed(ServerLevel level, BlockPos position) {
		var index = level.cytavo$pwrGeometryIfPresent();
		if (index != null) index.changed(position);
	}

	public static void residency(ServerLevel level, ChunkPos chunk, boolean readable) {
		var index = level.cytavo$pwrGeometryIfPresent();
		if (index != null) index.residency(chunk, readable);
	}

	/**
	 * The first call creates and binds the entry. A severed entry only stores the new set, which
	 * rearm links later. Previous is unlinked before next is linked, and dropUnread runs last: if
	 * previous covered chunk A and next covers A and B, A is re-added by link, so its unreadable
	 * mark survives.
	 */
	public void replace(PWRGeometryListener listener, Role role, LongSet positions) { // 독자 붙이기
		var entry = reads.get(listener);
		if (entry == null) {
			reads.put(listener, entry = new Reads(listener));
			ForeignBridges.of((BlockEntity)listener).bind(entry);
		}
		var previous = entry.owned[role.ordinal()];
		// Copies the caller's set so later changes to it cannot desync the tables.
		var next = new LongOpenHashSet(positions);
		entry.owned[role.ordinal()] = next;
		if (entry.severed) return;
		if (previous != null) unlink(listener, role.bit(), previous);
		link(listener, role.bit(), next);
		if (previous != null) dropUnread(previous);
	}

	/**
	 * Removing the entry first makes live() false for this listener. Severed entries skip unlink
	 * because sever already removed their bits.
	 */
	public void forget(PWRGeometryListener listener) { // 독자 떼기
		var entry = reads.remove(listener);
		if (entry == null) return;
		var owned = entry.owned;
		for (int role = 0; role < owned.length; role++)
			if (owned[role] != null && !entry.severed)
				unlink(listener, 1 << role, owned[role]);
		for (var positions : owned)
			if (positions != null)
				dropUnread(positions);
		ForeignBridges.of((BlockEntity)listener).unbind(entry);
	}

	private void link(PWRGeometryListener listener, int roles, LongOpenHashSet positions) {
		for (long chunk : chunks(positions)) {
			var peers = chunkListeners.computeIfAbsent(chunk, key -> new Reference2IntOpenHashMap<>());
			peers.put(listener, peers.getInt(listener) | roles);
		}
		for (long position : positions) {
			var peers = listeners.computeIfAbsent(position, key -> new Reference2IntOpenHashMap<>());
			peers.put(listener, peers.getInt(listener) | roles);
		}
	}

	/**
	 * Only valid for a set currently linked for this listener with these roles, since remove
	 * expects every key to be present.
	 */
	private void unlink(PWRGeometryListener listener, int roles, LongOpenHashSet positions) {
		for (long chunk : chunks(positions)) remove(chunkListeners, chunk, listener, roles);
		for (long position : positions) remove(listeners, position, listener, roles);
	}

	/**
	 * Drops unreadable marks only for chunks no listener watches any more.
	 */
	private void dropUnread(LongOpenHashSet positions) {
		for (long chunk : chunks(positions))
			if (!chunkListeners.containsKey(chunk))
				unreadable.remove(chunk);
	}

	private boolean live(PWRGeometryListener listener) {
		var entry = reads.get(listener);
		return entry != null && !entry.severed;
	}

	/**
	 * Shifting by 4 floors block to chunk coordinates, even for negatives: x = -1 gives chunk -1
	 * and x = 17 gives chunk 1.
	 */
	private static LongOpenHashSet chunks(LongSet positions) {
		var chunks = new LongOpenHashSet();
		for (long position : positions)
			chunks.add(ChunkPos.pack(BlockPos.getX(position) >> 4, BlockPos.getZ(position) >> 4));
		return chunks;
	}

	/**
	 * Clears only the given bits: mask 3 minus role 1 leaves 2, while mask 1 removes the listener.
	 * An emptied map removes its key, so containsKey means someone is watching.
	 */
	private static void remove(Long2ObjectOpenHashMap<Reference2IntOpenHashMap<PWRGeometryListener>> table, long key,
							   PWRGeometryListener listener, int roles) {
		var peers = table.get(key);
		int remaining = peers.getInt(listener) & ~roles;
		if (remaining == 0) peers.removeInt(listener); else peers.put(listener, remaining);
		if (peers.isEmpty()) table.remove(key);
	}

	public boolean readable(ChunkPos chunk) {
		return !unreadable.contains(chunk.pack());
	}

	/**
	 * Becoming readable always clears the mark, but becoming unreadable is recorded only for
	 * watched chunks. Each live watcher gets its own role mask. The loop walks a copy because
	 * callbacks may call replace or forget and change the map.
	 */
	public void residency(ChunkPos chunk, boolean readable) {
		if (readable) unreadable.remove(chunk.pack());
		var peers = chunkListeners.get(chunk.pack());
		if (peers == null) return;
		if (!readable) unreadable.add(chunk.pack());
		for (var entry : new Reference2IntOpenHashMap<>(peers).reference2IntEntrySet()) // 동시성
			if (live(entry.getKey()))
				entry.getKey().pwrResidencyChanged(chunk, entry.getIntValue());
	}

	/**
	 * Notifies only listeners holding the ASSEMBLY bit at this position, and passes no position or
	 * mask.
	 */
	public void payloadChanged(BlockPos position) {
		var peers = listeners.get(position.asLong());
		if (peers == null) return;
		for (var entry : new Reference2IntOpenHashMap<>(peers).reference2IntEntrySet())
			if ((entry.getIntValue() & Role.ASSEMBLY.bit()) != 0)
				if (live(entry.getKey())) entry.getKey().pwrPayloadChanged();
	}

	/**
	 * Notifies every live listener at the position, whatever its roles, together with its mask.
	 */
	public void changed(BlockPos position) {
		var peers = listeners.get(position.asLong());
		if (peers == null) return;
		// 동시성
		for (var entry : new Reference2IntOpenHashMap<>(peers).reference2IntEntrySet())
			if (live(entry.getKey()))
				entry.getKey().pwrGeometryChanged(position, entry.getIntValue());
	}

	private final class Reads implements Binding {
		final PWRGeometryListener listener;
		final LongOpenHashSet[] owned = new LongOpenHashSet[Role.COUNT];
		boolean severed;

		Reads(PWRGeometryListener listener) {
			this.listener = listener;
		}

		@Override
		public void sever() {
			// Repeated sever calls do nothing. The owned sets are kept, and unreadable marks are
			// left untouched.
			if (severed) return;
			severed = true;
			for (int role = 0; role < owned.length; role++)
				if (owned[role] != null)
					unlink(listener, 1 << role, owned[role]);
		}

		@Override
		public void rearm(BlockEntity be) {
			// The block entity argument is not used. This only relinks the stored sets under their
			// role bits.
			if (!severed) return;
			severed = false;
			for (int role = 0; role < owned.length; role++)
				if (owned[role] != null)
					link(listener, 1 << role, owned[role]);
		}
	}
}
