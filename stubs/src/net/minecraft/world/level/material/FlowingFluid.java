// Stand-in for Minecraft: net.minecraft.world.level.material.FlowingFluid, written from the addon's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A fluid with a source and a flowing form; the flowing form carries LEVEL (1..8). */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public FluidState getFlowing(int amount, boolean falling) {
        FluidState state = getFlowing().defaultFluidState().setValue(FALLING, falling);
        return state.hasProperty(LEVEL) ? state.setValue(LEVEL, amount) : state;
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }

    @Override
    public int getAmount(FluidState state) {
        return state.hasProperty(LEVEL) ? state.getValue(LEVEL) : FluidState.AMOUNT_FULL;
    }

    /**
     * These hooks have fixed bodies in this stub: no conversion to source, slope distance 4,
     * drop-off 1, and nothing done before a block is washed away. Minecraft declares them abstract
     * for each fluid to define.
     */
    protected boolean canConvertToSource(ServerLevel level) {
        return false;
    }

    protected int getSlopeFindDistance(LevelReader level) {
        return 4;
    }

    protected int getDropOff(LevelReader level) {
        return 1;
    }

    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
    }
}
