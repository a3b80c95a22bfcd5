/*
 * Adds CursedWasteBlock.CONTAMINATION to the block's state definition, then makes grade 0 the
 * default state once construction finishes. Block's constructor builds the state definition by
 * calling the overridden createBlockStateDefinition. That is why the property is already present
 * when the TAIL hook runs.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.generic.WasteEarthBlock;
import com.cytavo.blocks.generic.CursedWasteBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives HBM's waste earth and waste mycelium the waste blocks' 0..6 contamination property, so
 * reactor fallout can set its grade on them; WasteEarthStateFix gives old saves grade 0.
 */
@Mixin(value = WasteEarthBlock.class,remap = false)
abstract class MixinWasteEarthBlock extends Block {
	/**
	 * Required to compile against the superclass; a mixin constructor is not run.
	 */
	protected MixinWasteEarthBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * At TAIL the state definition, including the contamination, already exists, so the default
	 * state can be set to grade 0.
	 */
	@Inject(method = "<init>",at = @At("TAIL"))
	private void cytavo$clean(BlockBehaviour.Properties properties,CallbackInfo ci) {
		// Only the contamination value is changed; the other properties of the default state stay
		// as they were.
		registerDefaultState(defaultBlockState().setValue(CursedWasteBlock.CONTAMINATION,0));
	}

	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder) {
		// Super first keeps any stock properties; the contamination is added alongside them.
		super.createBlockStateDefinition(builder);
		// Every state of these blocks now carries one of the seven contamination grades alongside
		// the stock properties.
		builder.add(CursedWasteBlock.CONTAMINATION);
	}
}
