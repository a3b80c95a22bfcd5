/*
 * Supplies PWRTopology with block data from a server level. A block only counts as readable when
 * its chunk is loaded, has reached full status and, if a geometry index exists, is marked readable
 * by that index. Otherwise flags reports 0, which the scan treats as unloaded.
 */
package com.cytavo.blockentity.machine.pwr;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.fluid.FiniteCoriumBlock;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.fluid.CursedBalecoriumBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

final class PWRTopologyView implements PWRTopology.View {
	private final ServerLevel level;

	PWRTopologyView(ServerLevel level) {
		this.level = level;
	}
	@Override
	public boolean valid(BlockPos position) {
		return level.isInWorldBounds(position);
	}
	private @Nullable BlockState state(BlockPos position) {
		var chunk = ChunkUtil.chunkIfLoaded(level,position);
		var index = level.cytavo$pwrGeometryIfPresent();
		return chunk != null && chunk.getFullStatus().isOrAfter(FullChunkStatus.FULL) && (index == null || index.readable(chunk.getPos()))
					   ? chunk.getBlockState(position)
					   : null;
	}
	@Override
	public int flags(BlockPos position) {
		var state = state(position);
		// Returning 0 instead of LOADED makes the scan skip this block and mark its result
		// incomplete.
		if (state == null) return 0;
		var flags = PWRTopology.LOADED;
		var block = state.getBlock();
		// Each part adds its own topology bits on top of PART.
		if (block instanceof PWRPart part) flags |= PWRTopology.PART | part.pwrTopologyFlags(state);
		if (block instanceof FiniteCoriumBlock || block instanceof CursedBalecoriumBlock)
			flags |= PWRTopology.FINITE_CORIUM;
		if (state.is(ModBlocks.BLOCK_CORIUM.get()) || state.is(ModBlocks.BLOCK_CORIUM_COBBLE.get()))
			flags |= PWRTopology.SOLID_CORIUM;
		if (state.isSolid()) flags |= PWRTopology.SOLID;
		return flags;
	}
	@Override
	public float resistance(BlockPos position) {
		// The block state must be present. PWRTopology calls this only after flags reported SOLID,
		// which needs a non-null state.
		return state(position).getBlock().getExplosionResistance();
	}
}
