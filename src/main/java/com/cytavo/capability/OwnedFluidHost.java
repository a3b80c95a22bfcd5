package com.cytavo.capability;

import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.capability.port.CapabilityPortProvider;
import com.hbm.capability.port.PortDomain;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A host that owns fluid ports and answers fluid port queries through {@link #ownedFluidAccess}.
 */
public interface OwnedFluidHost extends CapabilityPortProvider {
	/**
	 * Returns the owned fluid port at {@code offset}/{@code side}, or null.
	 */
	@Nullable OwnedFluidPort ownedFluidAccess(BlockPos offset, @Nullable Direction side);

	@Override
	@SuppressWarnings("unchecked")
	default <D> @Nullable D portAccess(PortDomain<D> domain, BlockPos offset, Direction side) {
		// The unchecked cast relies on the FLUID domain's type being OwnedFluidPort. Other domains
		// fall through to the default.
		return domain == PortDomain.FLUID
				? (D)ownedFluidAccess(offset, side)
				: CapabilityPortProvider.super.portAccess(domain, offset, side);
	}

	/** Resolves a query through a folded multiblock cell back to its owner; otherwise returns {@code entity}. */
	static @Nullable BlockEntity at(Level level, BlockPos pos, BlockState state,
	                                @Nullable BlockEntity entity) {
		// Only redirects when no entity was given. A present entity is returned as is, even on a
		// folded cell.
		if (entity == null && MultiblockSurface.isFoldedCell(state)) {
			return MultiblockSurface.resolveOwner(level, pos, state, null);
		}
		return entity;
	}
}
