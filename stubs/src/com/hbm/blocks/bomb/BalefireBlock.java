// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.BalefireBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Balefire: a fire that ages (FireBlock.AGE) and burns out at the last age. */
public class BalefireBlock extends Block {
    public BalefireBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FireBlock.AGE, 0));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FireBlock.AGE);
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        level.scheduleTick(pos, this, 30);
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(FireBlock.AGE);
        if (age >= 15) {
            level.removeBlock(pos, false);
            return;
        }
        level.setBlock(pos, state.setValue(FireBlock.AGE, Math.min(15, age + 1 + random.nextInt(2))), Block.UPDATE_ALL);
        level.scheduleTick(pos, this, 30 + random.nextInt(10));
    }
}
