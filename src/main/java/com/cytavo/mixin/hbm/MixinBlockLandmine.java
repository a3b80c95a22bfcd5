/*
 * Tracks whether a landmine was placed by a player and exposes that during detonation. setPlacedBy
 * flags the mine's block entity on the server. The wrapped trigger publishes that flag through
 * CursedLandmines.playerPlaced only for the span of the original trigger call.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.bomb.LandmineBlock;
import com.hbm.interfaces.TriggerResult;
import com.cytavo.blocks.bomb.CursedLandmineState;
import com.cytavo.blocks.bomb.CursedLandmines;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(LandmineBlock.class)
public abstract class MixinBlockLandmine extends Block {

	protected MixinBlockLandmine(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos position, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, position, state, placer, stack);
		// The client skips the flag. The cast requires the block entity at this position to
		// implement CursedLandmineState.
		if (!level.isClientSide())
			((CursedLandmineState)level.getBlockEntity(position)).cytavo$markPlayerPlaced();
	}

	@WrapMethod(method = "trigger")
	private TriggerResult cytavo$placementContext(Level level, BlockPos position, @Nullable Entity detonator, Operation<TriggerResult> original) {
		// The previous value is saved so that a trigger running inside another trigger's call
		// hands the outer value back when it finishes.
		boolean previous = CursedLandmines.playerPlaced();
		BlockEntity blockEntity = level.getBlockEntity(position);
		// A missing block entity, or one that is not a CursedLandmineState, counts as not player
		// placed.
		CursedLandmines.playerPlaced(blockEntity instanceof CursedLandmineState state && state.cytavo$playerPlaced());
		try {
			return original.call(level, position, detonator);
		} finally {
			// finally restores the prior value even when the original trigger throws. For example,
			// with previous false and this mine flagged, the value is true during the call and
			// false after it.
			CursedLandmines.playerPlaced(previous);
		}
	}

}
