/*
 * Passive reactor blocks without block entities, with a kind that fixes their topology and neutron
 * flags. A placement of a new block, a removal or a neighbour change leads to changed(), which
 * tells the server level's PWR geometry index about the position, but only when that index already
 * exists. Client levels never report.
 */
package com.cytavo.blocks.machine.pwr;

import com.cytavo.blockentity.machine.pwr.PWRGeometryIndex;
import com.cytavo.blockentity.machine.pwr.PWRPart;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/**
 * Passive LWR blocks without a block entity: channel, conductor and exchanger. Any placement, removal or
 * neighbour change is reported to the level's PWR geometry index.
 */
public final class PWRPassiveBlock extends Block implements PWRPart {
	public enum Kind { CHANNEL, CONDUCTOR, EXCHANGER }

	public final Kind kind;

	public PWRPassiveBlock(BlockBehaviour.Properties properties, Kind kind) {
		super(properties);
		this.kind = kind;
	}

	@Override
	public int pwrTopologyFlags(BlockState state) {
		// The 0x100 bit is shared by all three kinds and is ORed with a per-kind bit, so CHANNEL
		// gives 0x108 and EXCHANGER gives 0x120.
		return 0x100 | switch (kind) {
			case CHANNEL -> 0x08;
			case CONDUCTOR -> 0x10;
			case EXCHANGER -> 0x20;
		};
	}

	@Override
	public int pwrNeutronFlags(BlockState state) {
		// the exchanger blocks neutrons; channel and conductor let them pass
		return kind == Kind.EXCHANGER ? 0 : 8;
	}

	/**
	 * Nothing is reported on the client, or when the level has no geometry index yet, so this path
	 * never creates one.
	 */
	private static void changed(Level level, BlockPos pos) {
		if (level instanceof ServerLevel serverLevel) {
			PWRGeometryIndex geometry = serverLevel.cytavo$pwrGeometryIfPresent();
			if (geometry != null) geometry.changed(pos);
		}
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
		super.onPlace(state, level, pos, oldState, moving);
		// Swapping one state of this same block for another is not reported, and only a real
		// placement over a different block is.
		if (!oldState.is(this)) changed(level, pos);
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
		super.affectNeighborsAfterRemoval(state, level, pos, moving);
		// Removal is always reported after the neighbour updates have run.
		changed(level, pos);
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
		super.neighborChanged(state, level, pos, block, orientation, movedByPiston);
		// The index is told about this block's own position, not the neighbour that changed.
		changed(level, pos);
	}
}
