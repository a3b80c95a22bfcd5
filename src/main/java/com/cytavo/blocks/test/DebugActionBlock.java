/*
 * A test block that runs one of three fixed actions when a player uses it, with or without a held
 * item, the action being chosen at construction. JET runs only on the client, TOM removes the
 * block itself on the server, and CIRCLE places a debug torus through the server level.
 */
package com.cytavo.blocks.test;

import com.cytavo.blockentity.DebugTorus;
import com.cytavo.client.DebugClient;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class DebugActionBlock extends Block {
	private final Action action;

	public enum Action {
		JET,
		TOM,
		CIRCLE
	}

	public DebugActionBlock(Action action, BlockBehaviour.Properties properties) {
		super(properties);
		this.action = action;
	}

	/**
	 * Each branch picks its own logical side, so the action runs once per use and the other side
	 * does nothing.
	 */
	private InteractionResult activate(Level level, BlockPos pos) {
		switch (action) {
			case JET -> {
				if (level.isClientSide())
					DebugClient.jet(level, pos);
			}
			case TOM -> {
				if (!level.isClientSide())
					level.removeBlock(pos, false);
			}
			case CIRCLE -> {
				if (level instanceof ServerLevel server)
					DebugTorus.place(server, pos);
			}
		}
		// SUCCESS is returned on both sides for every action, so a use never falls through to the
		// held item's own behaviour.
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return activate(level, pos);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return activate(level, pos);
	}
}
