package com.cytavo.blocks.generic;

import com.hbm.blocks.multiblock.AssembledMembers;
import com.hbm.blocks.multiblock.MultiblockSurface;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/**
 * An air-like block that is placed under a lit lamp and is held as a member of that lamp's core.
 * It removes itself once no lit lamp is found above.
 */
public final class LightEmitterBlock extends AirBlock implements AssembledMembers.Member {
	public static final int RANGE = 8;
	/**
	 * Sentinels that sourceOwner returns in place of a packed core position.
	 */
	private static final long UNKNOWN = Long.MIN_VALUE + 1;
	private static final long NO_SOURCE = Long.MIN_VALUE;
	/**
	 * Clients are updated but neighbours are not notified. Placing or clearing an emitter
	 * therefore does not set off neighborChanged down the column.
	 */
	private static final int LIGHT_UPDATE = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

	public LightEmitterBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.onPlace(state, level, pos, oldState, movedByPiston);
		if (level instanceof ServerLevel serverLevel)
			refresh(serverLevel, pos);
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, @Nullable Orientation orientation, boolean movedByPiston) {
		// Re-check the column whenever something nearby changes.
		if (level instanceof ServerLevel serverLevel)
			refresh(serverLevel, pos);
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
		super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
		// Drop this emitter's membership in its lamp.
		AssembledMembers.release(level, pos);
	}

	@Override
	public void verify(ServerLevel level, BlockPos position, BlockState state, BlockPos claim) {
		refresh(level, position);
	}

	/**
	 * Walks up to RANGE blocks below a fixture, placing emitters in the open air under a lit fixture and
	 * re-checking any emitters already there.
	 */
	public static void updateColumn(ServerLevel level, BlockPos fixture, boolean fixtureLit) {
		// Once a non-air block is met, open stays false. No emitter is placed below a blockage,
		// even where air resumes further down.
		boolean open = true;
		for (int depth = 1; depth <= RANGE; depth++) {
			BlockPos position = fixture.below(depth);
			BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
			if (state == null) // Unloaded terrain ends the walk.
				return;
			if (!state.isAir())
				open = false;
			else if (fixtureLit && open) {
				// Open air directly below a lit fixture gets an emitter.
				if (!state.is(CursedBlocks.LIGHT_EMITTER.get()))
					level.setBlock(position, CursedBlocks.LIGHT_EMITTER.get().defaultBlockState(), LIGHT_UPDATE);
				refreshOne(level, position);
			}
			else if (state.is(CursedBlocks.LIGHT_EMITTER.get()))
				// Existing emitters past a blockage or under an unlit fixture re-check their source.
				refreshOne(level, position);
		}
	}

	/**
	 * Re-checks every emitter from this position down through RANGE blocks.
	 */
	public static void refresh(ServerLevel level, BlockPos emitter) {
		// Starts at depth 0, so the given position itself is checked. With RANGE 8 that covers the
		// emitter and the 7 blocks below it.
		for (int depth = 0; depth < RANGE; depth++) {
			BlockPos position = emitter.below(depth);
			BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
			if (state == null)
				return;
			if (state.is(CursedBlocks.LIGHT_EMITTER.get()))
				refreshOne(level, position);
		}
	}

	private static void refreshOne(ServerLevel level, BlockPos emitter) {
		long source = sourceOwner(level, emitter);

		// The source can't be determined while blocks above are unloaded.
		if (source == UNKNOWN) {
			// Only emitters without an owner are removed in that case.
			if (AssembledMembers.owner(level, emitter) == null)
				retire(level, emitter);
			return;
		}
		if (source == NO_SOURCE)
			retire(level, emitter);
		else {
			BlockPos current = AssembledMembers.owner(level, emitter);
			// Reassembles only when the owner is missing or different, so repeated refreshes don't
			// reassemble each time.
			if (current == null || current.asLong() != source)
				AssembledMembers.assemble(level, BlockPos.of(source), List.of(emitter));
		}
	}

	private static void retire(ServerLevel level, BlockPos emitter) {
		// Membership is released before the block turns to air.
		AssembledMembers.release(level, emitter);
		level.setBlock(emitter, Blocks.AIR.defaultBlockState(), LIGHT_UPDATE);
	}

	/**
	 * Returns the packed position of the lit lamp core above this emitter, NO_SOURCE if the first block above
	 * that isn't air is not a lit lamp, or UNKNOWN if the answer depends on unloaded blocks.
	 */
	private static long sourceOwner(ServerLevel level, BlockPos emitter) {
		for (int distance = 1; distance <= RANGE; distance++) {
			BlockPos position = emitter.above(distance);
			BlockState state = ChunkUtil.blockStateIfLoaded(level, position);
			if (state == null)
				return UNKNOWN;
			if (state.getBlock() instanceof FluorescentLightBlock lamp) {
				long core;

				// A cell looks up the core recorded for its position. A core uses its own packed
				// position.
				if (lamp.isCellState(state))
					core = MultiblockSurface.recordedCorePacked(level, position.getX(), position.getY(), position.getZ());
				else
					core = position.asLong();

				// With no recorded core, UNKNOWN is returned, so an emitter that already has an
				// owner is kept.
				if (!MultiblockSurface.hasCore(core))
					return UNKNOWN;

				BlockState coreState = ChunkUtil.blockStateIfLoaded(level, BlockPos.of(core));
				if (coreState == null)
					return UNKNOWN;
				// Only a lit core feeds the column.
				return coreState.is(lamp) && coreState.getValue(FluorescentLightBlock.LIT) ? core : NO_SOURCE;
			}
			if (!state.isAir())
				return NO_SOURCE;
		}
		// No lamp within RANGE blocks counts as no source.
		return NO_SOURCE;
	}
}
