/*
 * Withered grass plant that survives only on waste earth or waste mycelium, carrying the shared
 * contamination property and a reduced hitbox. The static wither() turns a vanilla grass plant
 * standing on grass or mycelium, or already on waste soil, into the tall waste grass. On the way
 * it swaps the soil for its waste counterpart and clears any upper half.
 */
package com.cytavo.blocks.generic;

import com.hbm.blocks.ModBlocks;
import com.cytavo.blocks.CursedBlocks;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Withered grass that only grows on waste earth or waste mycelium. */
public final class CursedWasteGrassBlock extends VegetationBlock {
    public static final MapCodec<CursedWasteGrassBlock> CODEC = simpleCodec(CursedWasteGrassBlock::new);

    /**
     * Coordinates are block fractions, giving a box inset 0.1 on each horizontal side and 0.8 of a
     * block tall.
     */
    private static final VoxelShape SHAPE = Shapes.box(0.1f, 0d, 0.1f, 0.9f, 0.8f, 0.9f);

    public CursedWasteGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CursedWasteBlock.CONTAMINATION, 0));
    }

    @Override
    public MapCodec<CursedWasteGrassBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CursedWasteBlock.CONTAMINATION);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Positions outside the build height are rejected before super consults the ground below.
        return !level.isOutsideBuildHeight(pos) && super.canSurvive(state, level, pos);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // VegetationBlock passes the state of the block below here, so state is the ground, not
        // this plant.
        return supports(state);
    }

    private static boolean supports(BlockState state) {
        return state.is(ModBlocks.WASTE_EARTH.get()) || state.is(ModBlocks.WASTE_MYCELIUM.get());
    }

    /**
     * Returns true only after converting. Given a grass block at y 64 with short grass above, pos
     * moves to y 65, the soil at 64 becomes waste earth, and y 65 becomes tall waste grass.
     */
    public static boolean wither(ServerLevel level, BlockPos pos, BlockState state) {
        // When called on the soil itself, the plant is looked up one block higher.
        if (state.is(Blocks.GRASS_BLOCK)) {
            pos = pos.above();
            state = level.getBlockState(pos);
        }
        boolean doublePlant = state.getBlock() instanceof DoublePlantBlock;
        // Any DoublePlantBlock or TallGrassBlock subclass qualifies; anything else returns false
        // without changes.
        if (!doublePlant && !(state.getBlock() instanceof TallGrassBlock))
            return false;

        // An upper half steps down to its lower half; immutable() detaches the result from a
        // possibly mutable pos.
        BlockPos lower = doublePlant && state.getValue(DoublePlantBlock.HALF)
                == DoubleBlockHalf.UPPER ? pos.below() : pos.immutable();
        BlockPos soilPos = lower.below();
        BlockState soil = level.getBlockState(soilPos);
        // Vanilla grass and mycelium are converted, existing waste soil is kept, and any other
        // soil aborts before a block is written.
        if (soil.is(Blocks.GRASS_BLOCK))
            soil = ModBlocks.WASTE_EARTH.get().defaultBlockState();
        else if (soil.is(Blocks.MYCELIUM))
            soil = ModBlocks.WASTE_MYCELIUM.get().defaultBlockState();
        else if (!supports(soil))
            return false;

        // These writes notify clients but skip neighbour and shape updates. This keeps the
        // half-changed plant and soil from reacting, for example a lone double-plant half breaking
        // itself.
        int staged = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
        level.setBlock(soilPos, soil, staged);
        if (doublePlant) level.setBlock(lower.above(), Blocks.AIR.defaultBlockState(), staged);
        // The final write replaces the lower plant position last, after the soil and upper half
        // are already settled.
        level.setBlock(lower, CursedBlocks.WASTE_GRASS_TALL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }
}
