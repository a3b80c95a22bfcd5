// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.BombRotatableBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A bomb block facing one of four ways (meta 2..5 as in the old facings). */
public class BombRotatableBlock extends Block {
    public static final IntegerProperty FACING = IntegerProperty.create("facing", 2, 5);

    public BombRotatableBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, 2));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
