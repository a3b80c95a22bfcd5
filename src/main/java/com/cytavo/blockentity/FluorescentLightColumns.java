/*
 * Keeps a per-level index from horizontal columns (x and z, with y fixed at 0) to the packed
 * positions of the fixtures over them, and uses it to call refreshLighting. attach and detach
 * maintain the index. changed refreshes owners 1 to 8 blocks above a changed position, and a
 * chunk-load hook refreshes every owner whose column lies in the loaded chunk.
 */
package com.cytavo.blockentity;

import com.hbm.platform.ServerEvents;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.generic.FluorescentLightBlock;
import com.cytavo.blocks.generic.LightEmitterBlock;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class FluorescentLightColumns {
	private FluorescentLightColumns() {
	}

	public static void init() {
		// Scans all 256 columns of the loaded chunk; owners are collected into a set first, so a
		// fixture spanning several columns refreshes once.
		BiConsumer<ServerLevel,LevelChunk> callback = (level, chunk) -> {
			Long2ObjectOpenHashMap<LongOpenHashSet> columns = level.cytavo$lightColumns();
			if (columns.isEmpty())
				return;
			LongOpenHashSet fixtures = new LongOpenHashSet();
			int x0 = chunk.getPos().getMinBlockX();
			int z0 = chunk.getPos().getMinBlockZ();
			for (int x = x0; x < x0 + 16; ++x) {
				for (int z = z0; z < z0 + 16; ++z) {
					LongOpenHashSet owners = columns.get(BlockPos.asLong(x, 0, z));
					if (owners != null)
						fixtures.addAll(owners);
				}
			}
			fixtures.forEach(owner -> refresh(level, BlockPos.of(owner)));
		};
		ServerEvents.CHUNK_LOAD.add(callback);
	}

	public static void attach(ServerLevel level, BlockPos core, BlockState state) {
		Long2ObjectOpenHashMap<LongOpenHashSet> columns = level.cytavo$lightColumns();
		Direction sideways = state.getValue(FluorescentLightBlock.FACING).getClockWise();
		for (int offset = -1; offset <= 1; ++offset) {
			BlockPos cell = core.relative(sideways, offset);
			// Fixing y at 0 makes every height share one key per column; the stored value is the
			// fixture's core position.
			columns.computeIfAbsent(BlockPos.asLong(cell.getX(), 0, cell.getZ()), ignored -> new LongOpenHashSet()).add(core.asLong());
		}
	}

	public static void detach(ServerLevel level, BlockPos core, BlockState state) {
		Long2ObjectOpenHashMap<LongOpenHashSet> columns = level.cytavo$lightColumns();
		Direction sideways = state.getValue(FluorescentLightBlock.FACING).getClockWise();
		for (int offset = -1; offset <= 1; ++offset) {
			BlockPos cell = core.relative(sideways, offset);
			long key = BlockPos.asLong(cell.getX(), 0, cell.getZ());
			LongOpenHashSet owners = columns.get(key);
			// Relies on attach having created each key for this core and facing, so the owner set
			// is expected to exist.
			owners.remove(core.asLong());
			// Empty sets are removed so the index only holds live columns and the chunk callback's
			// isEmpty shortcut stays useful.
			if (owners.isEmpty())
				columns.remove(key);
		}
	}

	public static void changed(ServerLevel level, BlockPos pos) {
		Long2ObjectOpenHashMap<LongOpenHashSet> columns = level.cytavo$lightColumns();
		LongOpenHashSet owners = columns.get(BlockPos.asLong(pos.getX(), 0, pos.getZ()));
		if (owners == null)
			return;
		owners.forEach(owner -> {
			// Only fixtures above the change count; with a change at y=60, a lamp at y=64
			// refreshes, but lamps at y=60 or y=69 do not.
			int distance = BlockPos.getY(owner) - pos.getY();
			if (distance > 0 && distance <= 8)
				refresh(level, BlockPos.of(owner));
		});
		LightEmitterBlock.refresh(level, pos.below());
	}

	private static void refresh(ServerLevel level, BlockPos core) {
		// Only a loaded fluorescent light block entity at the core is refreshed; anything else is
		// ignored.
		if (ChunkUtil.blockEntityIfLoaded(level, core) instanceof FluorescentLightBlockEntity lamp)
			lamp.refreshLighting();
	}
}
