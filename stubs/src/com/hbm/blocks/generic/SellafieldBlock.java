// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.SellafieldBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Sellafite: molten reactor ground, by level of heat (0..5). */
public class SellafieldBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 5);

    public SellafieldBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
