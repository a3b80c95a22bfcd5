/*
 * Has no behaviour of its own; everything comes from TransparentBlock and the properties passed
 * in.
 */
package com.cytavo.blocks.generic;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Contaminated ice. Unlike the other waste blocks it has a single state, with no contamination
 * grade.
 */
public final class CursedWasteIceBlock extends TransparentBlock {
	public CursedWasteIceBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
