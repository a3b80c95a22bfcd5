// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.FiniteFluidBlock, written from the addon's callers.
package com.hbm.blocks.fluid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A finite fluid: each block holds 1..quantaPerBlock() quanta (levelProperty holds quanta - 1). On its
 * scheduled tick the fluid first falls into the block below (merging with the same fluid or displacing
 * what {@link #canDisplace} allows), then evens its quanta out with the horizontal neighbours it may
 * flow into. Quanta are never made or lost: a cell the fluid leaves becomes air (removing the block
 * would leave its own fluid behind).
 */
public class FiniteFluidBlock extends Block {
    protected final IntegerProperty levelProperty = BlockStateProperties.LEVEL;

    public FiniteFluidBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LEVEL, Math.min(15, quantaPerBlock() - 1)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.LEVEL);
    }

    protected int quantaPerBlock() {
        return 8;
    }

    /** Denser fluids sink through lighter ones. */
    protected int density() {
        return 1000;
    }

    /** Ticks between flow steps. */
    public int flowDelay() {
        return 5;
    }

    private int quantaAt(BlockState state) {
        return state.getValue(levelProperty) + 1;
    }

    private BlockState withQuantaOf(int quanta) {
        return defaultBlockState().setValue(levelProperty, quanta - 1);
    }

    /** The pick/outline shape: the fluid's surface height; with sourceOnly only full blocks are hit. */
    public VoxelShape fluidPickShape(BlockState state, boolean sourceOnly) {
        int quanta = quantaAt(state);
        if (sourceOnly && quanta != quantaPerBlock()) return Shapes.empty();
        return Shapes.box(0, 0, 0, 1, quanta / (quantaPerBlock() + 1.0F), 1);
    }

    /** Density of what is at pos: this kind of block's density, 1000 for other fluids, MAX_VALUE for solids and air. */
    protected int getDensityAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof FiniteFluidBlock finite) return finite.density();
        return state.getFluidState().isEmpty() ? Integer.MAX_VALUE : 1000;
    }

    public boolean isLiquid(BlockState state) {
        return state.liquid() || !state.getFluidState().isEmpty() || state.getBlock() instanceof FiniteFluidBlock;
    }

    /** Whether the fluid may flow into pos, replacing what is there. */
    protected boolean canDisplace(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return true;
        if (state.getBlock() == this) return false;
        if (isLiquid(state)) return getDensityAt(level, pos) < density();
        return state.canBeReplaced();
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        updateTick(state, level, pos, random);
    }

    protected void updateTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int quanta = quantaAt(state);
        BlockPos below = pos.below();
        BlockState under = level.getBlockState(below);
        if (under.getBlock() == this) {
            int room = quantaPerBlock() - quantaAt(under);
            if (room > 0) {
                int moved = Math.min(room, quanta);
                level.setBlock(below, withQuantaOf(quantaAt(under) + moved), Block.UPDATE_ALL);
                level.scheduleTick(below, this, flowDelay());
                quanta -= moved;
                if (quanta == 0) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    return;
                }
                level.setBlock(pos, withQuantaOf(quanta), Block.UPDATE_ALL);
            }
        } else if (canDisplace(level, below)) {
            level.setBlock(below, withQuantaOf(quanta), Block.UPDATE_ALL);
            level.scheduleTick(below, this, flowDelay());
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
        if (quanta <= 1) return;

        List<BlockPos> open = new ArrayList<>(4);
        int total = quanta;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(side);
            BlockState at = level.getBlockState(next);
            if (at.getBlock() == this) {
                if (quantaAt(at) < quanta - 1) {
                    open.add(next);
                    total += quantaAt(at);
                }
            } else if (canDisplace(level, next)) {
                open.add(next);
            }
        }
        if (open.isEmpty()) return;
        int each = total / (open.size() + 1);
        int rest = total % (open.size() + 1);
        int mine = each + rest;
        if (mine == quanta) return;
        for (BlockPos next : open) {
            if (each > 0) level.setBlock(next, withQuantaOf(each), Block.UPDATE_ALL);
            else if (level.getBlockState(next).getBlock() == this) level.setBlock(next, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.scheduleTick(next, this, flowDelay());
        }
        level.setBlock(pos, withQuantaOf(mine), Block.UPDATE_ALL);
        level.scheduleTick(pos, this, flowDelay());
    }

    /** A random tick runs a flow step as well, so a fluid at rest still settles and reacts. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        updateTick(state, level, pos, random);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!level.isClientSide()) level.scheduleTick(pos, this, flowDelay());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        if (!level.isClientSide()) level.scheduleTick(pos, this, flowDelay());
    }
}
