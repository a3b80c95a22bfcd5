/*
 * Gravity-affected waste block with the shared 0..6 contamination property, defaulting to 0. It
 * supplies the codec that FallingBlock requires and an opaque black falling-dust colour.
 */
package com.cytavo.blocks.generic;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Falling waste block with a 0..6 contamination property. */
public final class CursedWasteFallingBlock extends FallingBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, so no state-specific data passes
     * through the codec.
     */
    public static final MapCodec<CursedWasteFallingBlock> CODEC = simpleCodec(CursedWasteFallingBlock::new);

    public CursedWasteFallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // This reuses CursedWasteBlock.CONTAMINATION itself, not a copy, so
        // CursedWasteContent.state can set it through its non-scorched branch.
        registerDefaultState(stateDefinition.any().setValue(CursedWasteBlock.CONTAMINATION, 0));
    }

    @Override
    public MapCodec<CursedWasteFallingBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration the default-state call in the constructor would throw, because
        // the property would be unknown to the state definition.
        builder.add(CursedWasteBlock.CONTAMINATION);
    }

    @Override
    public int getDustColor(BlockState state, BlockGetter level, BlockPos pos) {
        // The value is ARGB with full alpha and zero colour channels, which gives opaque black
        // dust particles.
        return 0xff000000;
    }
}
