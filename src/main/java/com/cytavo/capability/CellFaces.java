package com.cytavo.capability;

import com.hbm.blockentity.TransitionWatch;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Per-chunk index of faces filed under cells, so a chunk being suspended or resumed can notify every face
 * filed in it.
 */
public final class CellFaces implements TransitionWatch.ChunkWatcher {
	/**
	 * Whether {@code cell} lies in a different chunk than {@code host}, on a server level.
	 */
	public static boolean remote(Level level, BlockEntity host, BlockPos cell) {
		// Packed chunk positions are compared, so two cells in the same chunk are never remote; on
		// a client level this is always false.
		return (level instanceof ServerLevel) && ChunkPos.pack(cell) != ChunkPos.pack(host.getBlockPos());
	}

	/** Gets (or lazily creates) the level's cell-face index. */
	public static CellFaces of(Level level) {
		return ((ServerLevel)level).cytavo$cellFaces();
	}

	/** Resumes the faces of a newly published chunk, if the level has an index at all. */
	public static void published(ServerLevel level, long chunk) {
		CellFaces faces = level.cytavo$cellFacesIfPresent();
		if (faces != null)
			faces.resumed(chunk);
	}

	private final ServerLevel level;
	/**
	 * Keyed by packed chunk position. Lists are removed once they are empty, so every key has at
	 * least one face.
	 */
	private final Long2ObjectOpenHashMap<ArrayList<Face>> byChunk = new Long2ObjectOpenHashMap<>();

	public CellFaces(ServerLevel level) {
		this.level = level;
	}

	/** A face notified when the chunk of a cell it is filed under is suspended or resumed. */
	public interface Face {
		void cellSuspended();

		void cellResumed();
	}

	/**
	 * Files {@code face} under the chunk of {@code cell}. Returns whether that chunk is already published.
	 */
	public boolean file(BlockPos cell, Face face) {
		// Filing the same face twice lists it twice, and it is then notified twice per transition.
		long chunk = ChunkPos.pack(cell);
		(byChunk.computeIfAbsent(chunk, k -> new ArrayList<>(2))).add(face);
		return level.hbm$publishedChunks().contains(chunk);
	}

	/**
	 * Removes {@code face} from the chunk of {@code cell}, dropping the chunk's entry once it is empty.
	 */
	public void leave(BlockPos cell, Face face) {
		long chunk = ChunkPos.pack(cell);
		ArrayList<Face> faces = byChunk.get(chunk);
		// The face must already be filed under this cell's chunk; otherwise there is no list to
		// remove it from. Only the first matching entry is removed.
		faces.remove(face);
		if (faces.isEmpty())
			byChunk.remove(chunk);
	}

	/** Notifies every face filed in {@code chunk} that its cell was suspended. */
	public void suspended(long chunk) {
		ArrayList<Face> faces = byChunk.get(chunk);
		if (faces == null)
			return;
		// The index loop re-reads the size on each pass, so a face filed from inside a callback is
		// also notified and no ConcurrentModificationException is thrown.
		for (int i = 0; i < faces.size(); i++)
			faces.get(i).cellSuspended();
	}

	/**
	 * Counterpart of suspended: notifies every face filed in the chunk that its cell was resumed.
	 * A chunk with no faces does nothing.
	 */
	public void resumed(long chunk) {
		ArrayList<Face> faces = byChunk.get(chunk);
		if (faces == null)
			return;
		for (int i = 0; i < faces.size(); i++)
			faces.get(i).cellResumed();
	}
}
