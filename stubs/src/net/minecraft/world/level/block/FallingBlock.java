// Stand-in for Minecraft: net.minecraft.world.level.block.FallingBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block that falls when the block below is free: it schedules a tick and turns into a falling entity. */
public abstract class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected abstract MapCodec<? extends FallingBlock> codec();

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, getDelayAfterPlace());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        ticks.scheduleTick(pos, this, getDelayAfterPlace());
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (isFree(level.getBlockState(pos.below())) && pos.getY() >= level.getMinY())
            FallingBlockEntity.fall(level, pos, state);
    }

    protected int getDelayAfterPlace() {
        return 2;
    }

    /** Whether a falling block may fall into this state. */
    public static boolean isFree(BlockState state) {
        return state.isAir() || state.is(Blocks.FIRE) || state.liquid() || state.canBeReplaced();
    }

    /**
     * Called by the falling entity where it lands: places its state there when the spot is
     * replaceable, else drops the block as an item; the entity is removed either way.
     */
    public void land(FallingBlockEntity entity, ServerLevel level) {
        BlockPos pos = entity.blockPosition();
        BlockState here = level.getBlockState(pos);
        boolean placed = !entity.cancelDrop && here.canBeReplaced() && entity.blockState.canSurvive(level, pos)
            && level.setBlock(pos, entity.blockState, Block.UPDATE_ALL);
        if (!placed && entity.dropItem)
            entity.spawnAtLocation(level, new ItemStack(this));
        entity.discard();
    }

    /** Called by a falling entity that broke instead of landing. */
    public void onBrokenAfterFall(Level level, BlockPos pos, FallingBlockEntity entity) {
    }

    /** The ARGB colour of the dust particles under a hanging block. */
    public int getDustColor(BlockState state, BlockGetter level, BlockPos pos) {
        return 0xFF000000;
    }
}
