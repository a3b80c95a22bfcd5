/*
 * Binds the dyed base to the letter sign block entity type, with white as the colour until another
 * is set or loaded.
 */
package com.cytavo.blockentity;

import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the dye colour of one letter sign, white at first; the letter itself comes from the block.
 */
public final class LetterSignBlockEntity extends DyedBlockEntity {
	public LetterSignBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.LETTER_SIGN.get(), pos, state, DyeColor.WHITE);
	}
}
