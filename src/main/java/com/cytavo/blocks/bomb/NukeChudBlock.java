/*
 * A bomb block with a FACING property that defaults to 2 and is set from the placer's horizontal
 * direction, while rotation and mirroring convert it through Facing's bomb values. On the server,
 * a redstone signal or any direct call to trigger removes the block and runs one ChudDetonation at
 * its position.
 */
package com.cytavo.blocks.bomb;

import com.hbm.blocks.bomb.BombRotatableBlock;
import com.hbm.interfaces.TriggerHandler;
import com.hbm.interfaces.TriggerResult;
import com.hbm.util.Facing;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/// Placeable, rotatable, redstone-triggerable, and detonates as one
/// [ChudDetonation].
public final class NukeChudBlock extends Block implements TriggerHandler {
	public static final IntegerProperty FACING = BombRotatableBlock.FACING;

	public NukeChudBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, 2));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		return this.defaultBlockState().setValue(FACING, Facing.toBombMeta(context.getHorizontalDirection()));
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// The stored value is turned into a direction, rotated, and converted back.
		return state.setValue(FACING, Facing.toBombMeta(rotation.rotate(Facing.fromBombMeta(state.getValue(FACING)))));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror is expressed as a rotation relative to the current facing and then applied
		// through rotate.
		return state.rotate(mirror.getRotation(Facing.fromBombMeta(state.getValue(FACING))));
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
		// Any neighbour change while the block is powered fires it; the client side does nothing.
		if (!level.isClientSide() && level.hasNeighborSignal(pos)) trigger(level, pos, null);
	}

	@Override
	public TriggerResult trigger(Level level, BlockPos pos, @Nullable Entity triggerer) {
		// On the client nothing happens and NONE is returned.
		if (!(level instanceof ServerLevel serverLevel)) return TriggerResult.NONE;
		// Removing the block first means the blast's own neighbour updates find no bomb here to
		// trigger again.
		serverLevel.removeBlock(pos, false);
		// The detonation gets its own random source, seeded with one long from the level's random,
		// so the blast's many rolls draw only a single value from the level's shared source.
		RandomSource random = RandomSource.create(serverLevel.getRandom().nextLong());
		ChudDetonation.detonate(serverLevel, pos, random);
		return TriggerResult.DETONATED;
	}
}
