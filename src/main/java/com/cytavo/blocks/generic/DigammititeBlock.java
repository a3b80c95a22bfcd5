/*
 * Digammitite block with a LEVEL of 0..5. A pick-block copy yields a stack carrying the same
 * level. On each random tick at a level above 0, it decays by one level with a 1 in 50 chance and
 * emits digamma radiation from its centre, with a strength scaled by the level.
 */
package com.cytavo.blocks.generic;

import com.cytavo.hazard.CursedDigamma;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Digammitite with radiation levels 0..5; a level above 0 radiates and slowly decays. */
public final class DigammititeBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 5);

    public DigammititeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state,
                                          boolean includeData) {
        // Pick-block keeps the level by building the stack through CursedDigammitite.stack.
        return CursedDigammitite.stack(state.getValue(LEVEL));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int currentLevel = level.getBlockState(pos).getValue(LEVEL);
        // Level 0 is inert: it neither decays nor radiates.
        if (currentLevel == 0)
            return;
        // 1 in 50 per random tick; a decay writes the lower state and notifies clients only.
        if (random.nextInt(50) == 0)
            level.setBlock(pos, CursedDigammitite.state(currentLevel - 1), Block.UPDATE_CLIENTS);

        // currentLevel was read before any decay, so the tick that decays still radiates at the
        // old strength. Level 5 gives 5 × 6 = 30 and level 1 gives 10, with a fixed 32.0 before
        // it.
        CursedDigamma.radiate(level, pos.getX() + 0.5d, pos.getY() + 0.5d, pos.getZ() + 0.5d,
                32.0, 5.0F * (currentLevel + 1));
    }
}
