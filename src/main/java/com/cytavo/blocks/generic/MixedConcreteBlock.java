/*
 * A block with no behaviour of its own beyond the hardness, resistance and other settings passed
 * in through its properties.
 */
package com.cytavo.blocks.generic;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Concrete cast from two mixed materials; a plain building block whose strength comes from its properties. */
public final class MixedConcreteBlock extends Block {
	public MixedConcreteBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
