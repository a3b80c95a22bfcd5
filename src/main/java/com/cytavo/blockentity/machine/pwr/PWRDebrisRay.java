/*
 * Provides a read-only level view that answers block, fluid and block entity queries from loaded
 * chunks only. When a query reaches an unloaded chunk, it throws a shared Unreadable, which the
 * static clip and outline methods catch and turn into null. This lets vanilla ray and shape code
 * run unchanged without loading terrain.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/// Runs vanilla ray semantics over only chunks that are already loaded.
public final class PWRDebrisRay implements BlockGetter {
	private static final Unreadable UNREADABLE = new Unreadable();
	private final ServerLevel level;

	private PWRDebrisRay(ServerLevel level) {
		this.level = level;
	}

	/// Returns `null` instead of loading when the trace crosses unknown terrain.
	public static @Nullable BlockHitResult clip(ServerLevel level, ClipContext context) {
		try {
			return new PWRDebrisRay(level).clip(context);
		} catch (Unreadable ignored) {
			return null;
		}
	}

	static @Nullable VoxelShape outline(ServerLevel level, BlockPos position, BlockState state) {
		try {
			return state.getShape(new PWRDebrisRay(level), position);
		} catch (Unreadable ignored) {
			return null;
		}
	}

	/// Reads only loaded chunks; returns `null` when the chunk is not loaded.
	public static @Nullable BlockState state(ServerLevel level, BlockPos position) {
		// Positions outside the build range read as air without touching any chunk.
		if (level.isOutsideBuildHeight(position))
			return Blocks.AIR.defaultBlockState();
		// Shifting block coordinates right by four gives chunk coordinates; the arithmetic shift
		// floors negative values, so x = -1 maps to chunk -1.
		LevelChunk chunk = ChunkUtil.liveChunkNow(level, ChunkPos.pack(position.getX() >> 4, position.getZ() >> 4));
		return chunk == null ? null : chunk.getBlockState(position);
	}

	@Override
	public BlockState getBlockState(BlockPos position) {
		BlockState state = state(level, position);
		if (state == null)
			throw UNREADABLE;
		return state;
	}

	@Override
	public FluidState getFluidState(BlockPos position) {
		return getBlockState(position).getFluidState();
	}

	@Override
	public @Nullable BlockEntity getBlockEntity(BlockPos position) {
		// Outside the build range there is no block entity, which matches the air state that state
		// returns there.
		if (level.isOutsideBuildHeight(position))
			return null;
		LevelChunk chunk = ChunkUtil.liveChunkNow(level, ChunkPos.pack(position.getX() >> 4, position.getZ() >> 4));
		if (chunk == null)
			throw UNREADABLE;
		return chunk.getBlockEntity(position);
	}

	@Override
	public int getHeight() {
		return level.getHeight();
	}

	@Override
	public int getMinY() {
		return level.getMinY();
	}

	@SuppressWarnings("serial")
	private static final class Unreadable extends RuntimeException {
		private Unreadable() {
			// No message, cause, suppression or stack trace is recorded, so the single shared
			// instance can be thrown repeatedly at little cost.
			super(null, null, false, false);
		}
	}
}
