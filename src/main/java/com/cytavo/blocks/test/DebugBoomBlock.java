/*
 * Three entry points end in trigger, which does the work only on a server level: player use, a
 * redstone signal arriving at the block, and an external trigger call. Player use passes the
 * player as the explosion's source, while redstone passes null.
 */
package com.cytavo.blocks.test;

import com.hbm.interfaces.TriggerHandler;
import com.hbm.interfaces.TriggerResult;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Test bomb: using it, powering it or triggering it removes the block and sets off a plain
 * block-breaking explosion at its centre.
 */
public final class DebugBoomBlock extends Block implements TriggerHandler {
	/** Strength of the test explosion. */
	private static final float STRENGTH = 10F;

	public DebugBoomBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// On the client, trigger returns NONE at once, so only the server explodes; the client
		// still returns SUCCESS.
		trigger(level, pos, player);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
		// Any neighbour update that finds the block powered sets it off, so it fires as soon as
		// power reaches it.
		if (!level.isClientSide() && level.hasNeighborSignal(pos)) trigger(level, pos, null);
	}

	@Override
	public TriggerResult trigger(Level level, BlockPos pos, @Nullable Entity triggerer) {
		if (!(level instanceof ServerLevel server)) return TriggerResult.NONE;
		// Removed first, so the explosion's neighbour updates cannot set the block off again.
		server.removeBlock(pos, false);
		// Adding 0.5 on each axis gives the block centre; for example, a block at 10, 64, -3
		// explodes at 10.5, 64.5, -2.5.
		server.explode(triggerer, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, STRENGTH, Level.ExplosionInteraction.BLOCK);
		return TriggerResult.DETONATED;
	}
}
