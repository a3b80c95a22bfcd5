// Stand-in for Minecraft: net.minecraft.world.level.block.BaseFireBlock, written from the addon's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The fire state to place at the position. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        // Level and position are ignored here, and plain fire's default state is always given; the
        // game gives soul fire above soul blocks.
        return Blocks.FIRE.defaultBlockState();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }
}
