/*
 * Tracks wind turbine block positions per level, saved as a plain list of packed longs. A
 * per-chunk count is rebuilt on load and kept in step by add and remove. The static near checks
 * the surrounding chunks without creating the data, while get creates it when absent.
 */
package com.cytavo.saveddata;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Wind turbine positions, kept as encoded block positions and counted per chunk so that a query only
 * inspects the surrounding 3×3 chunks.
 */
public final class WindTurbineSites extends SavedData {
	static final Codec<WindTurbineSites> CODEC = Codec.LONG.listOf()
			.xmap(WindTurbineSites::new, sites -> LongStream.of(sites.positions.toLongArray()).boxed().toList());
	static final SavedDataType<WindTurbineSites> TYPE = new SavedDataType<>(
			Identifier.parse("cytavo:wind_turbine_sites"), WindTurbineSites::new, CODEC, null);
	private final LongOpenHashSet positions = new LongOpenHashSet();
	private final Long2IntOpenHashMap chunks = new Long2IntOpenHashMap();

	WindTurbineSites() { }

	private WindTurbineSites(List<Long> saved) {
		for (long position : saved) {
			// A repeated position in saved data fails the load rather than inflating a chunk
			// count.
			if (!this.positions.add(position))
				throw new IllegalArgumentException("Duplicate wind turbine position " + position);
			this.chunks.addTo(chunk(position), 1);
		}
	}

	public static WindTurbineSites get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	private static long chunk(long position) {
		// Shifting by 4 floors negatives too: x = -1 maps to chunk -1 and x = 17 to chunk 1.
		return ChunkPos.pack(BlockPos.getX(position) >> 4, BlockPos.getZ(position) >> 4);
	}

	public static boolean near(ServerLevel level, BlockPos position) {
		// Uses get, not computeIfAbsent, so a level with no stored sites answers false without
		// creating any.
		var sites = level.getDataStorage().get(TYPE);
		return sites != null && sites.near(position);
	}

	/** True if the position's chunk or any of its eight neighbours holds a turbine. */
	private boolean near(BlockPos position) {
		int cx = position.getX() >> 4;
		int cz = position.getZ() >> 4;
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++)
				if (this.chunks.get(ChunkPos.pack(cx + dx, cz + dz)) > 0)
					return true;
		return false;
	}

	public void add(BlockPos position) {
		// A position already present is ignored, which leaves the counts and the dirty flag
		// untouched.
		if (!this.positions.add(position.asLong()))
			return;
		this.chunks.addTo(chunk(position.asLong()), 1);
		this.setDirty();
	}

	public void remove(BlockPos position) {
		if (!this.positions.remove(position.asLong()))
			return;
		long key = chunk(position.asLong());
		// addTo returns the previous count
		int count = this.chunks.addTo(key, -1);
		// A previous count of 1 means the chunk is now empty, so its key is dropped instead of
		// kept at 0.
		if (count == 1)
			this.chunks.remove(key);
		this.setDirty();
	}
}
