package com.cytavo.capability;

import com.hbm.blocks.multiblock.MultiblockSurface;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A world-facing, fluid-owning native endpoint.
 */
public interface NativeFluidEndpoint {
	/**
	 * Returns the native fluid store presented at {@code pos}.
	 */
	@Nullable Storage<FluidVariant> nativeFluidStore(BlockPos pos, BlockState state, @Nullable Direction side);

	/**
	 * Resolves the fluid endpoint for a cell: {@code entity} itself if it is one, or - for folded multiblock
	 * members - the owner it resolves to, if that is one.
	 */
	static @Nullable NativeFluidEndpoint ownerAt(Level level, BlockPos pos, BlockState state,
	                                             @Nullable BlockEntity entity) {
		// A matching entity wins outright, even on a folded cell.
		if (entity instanceof NativeFluidEndpoint nativeEndpoint) {
			return nativeEndpoint;
		}
		// Only folded cells are redirected, so a plain cell without an endpoint entity yields
		// null.
		if (!MultiblockSurface.isFoldedCell(state)) {
			return null;
		}
		// The owner is resolved without an entity. An owner that is not a fluid endpoint yields
		// null.
		return MultiblockSurface.resolveOwner(level, pos, state, null) instanceof NativeFluidEndpoint owner
				? owner : null;
	}
}
