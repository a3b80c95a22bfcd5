// Stand-in for the host mod (com.hbm): com.hbm.blocks.generic.SellafieldSlakedBlock, written from the addon's callers.
package com.hbm.blocks.generic;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Slaked sellafite, by shade (0 light .. 15 dark). */
public class SellafieldSlakedBlock extends Block {
    public static final IntegerProperty SHADE = IntegerProperty.create("shade", 0, 15);

    public SellafieldSlakedBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SHADE, 0));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHADE);
    }

    /** The tint of the shade: grey, darker with each step. */
    public static int tint(int shade) {
        int channel = Math.max(0, 255 - shade * 12);
        return 0xFF000000 | channel << 16 | channel << 8 | channel;
    }
}
