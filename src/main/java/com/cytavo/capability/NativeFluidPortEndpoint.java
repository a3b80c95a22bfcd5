package com.cytavo.capability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A world-facing endpoint that contributes a native fluid port.
 */
public interface NativeFluidPortEndpoint {
	/**
	 * Returns the native fluid port represented by this world position.
	 */
	@Nullable OwnedFluidPort nativeFluidPort(BlockPos pos, BlockState state, @Nullable Direction side);

	/**
	 * Resolves the block entity covering a cell: the entity at {@code pos} itself, or - for a folded multiblock
	 * member - the owning core entity; null unless it is a {@link NativeFluidPortEndpoint}.
	 */
	static @Nullable BlockEntity ownerAt(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity entity) {
		// Unlike NativeFluidEndpoint.ownerAt, a non-null entity is never redirected to its owner.
		// If it is not a port endpoint, the result is null.
		BlockEntity owner = OwnedFluidHost.at(level, pos, state, entity);
		return owner instanceof NativeFluidPortEndpoint ? owner : null;
	}
}
