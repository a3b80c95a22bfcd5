/*
 * Defines a small attachable light whose block state holds a facing and a powered flag, while its
 * colour lives in the block entity. Placement sets the facing to the clicked face and is refused
 * unless the block behind that face is sturdy. Later, an update from that supporting side turns
 * the light to air once the support is gone. On the server, neighbour updates copy the redstone
 * signal into POWERED, and using a dye on the block recolours the block entity and uses up one
 * dye. Shape, rotation and mirroring all derive from FACING alone.
 */
package com.cytavo.blocks.machine;

import com.hbm.inventory.material.MaterialTagRegistry;
import com.cytavo.blockentity.machine.SpinnyLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The spinny light: sits on a sturdy face, follows redstone power and is coloured by dye.
 */
public final class SpinnyLightBlock extends Block implements EntityBlock {

	/**
	 * Points away from the support, so the supporting block is always on the opposite side; its
	 * ordinal also selects the entry in SHAPES.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	//indexed by the ordinal of FACING
    private static final VoxelShape[] SHAPES = {
            // DOWN
            Shapes.box(0.3, 0.6, 0.3, 0.7, 1.0, 0.7),
            // UP
            Shapes.box(0.3, 0.0, 0.3, 0.7, 0.4F, 0.7),
            // NORTH
            Shapes.box(0.3, 0.3, 0.6, 0.7, 0.7, 1.0),
            // SOUTH
            Shapes.box(0.3, 0.3, 0.0, 0.7, 0.7, 0.4),
            // WEST
            Shapes.box(0.6, 0.3, 0.3, 1.0, 0.7, 0.7),
            // EAST
            Shapes.box(0.0, 0.3, 0.3, 0.4, 0.7, 0.7),
    };

    /**
     * Cached once because DyeColor.values() returns a fresh array on every call, and useItemOn
     * loops over it on each click.
     */
    private static final DyeColor[] COLORS = DyeColor.values();

    public SpinnyLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // POWERED starts false and only changes on the first neighbour update after placement;
        // placement only overrides FACING.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.UP).setValue(POWERED, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new SpinnyLightBlockEntity(position, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		// Clicking the top of a stone block gives FACING=UP, with the stone below as support;
		// returning null cancels the placement.
		BlockState state = defaultBlockState().setValue(FACING, context.getClickedFace());
		return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
		Direction facing = state.getValue(FACING);
		// For FACING=NORTH the support is one block south, and it must be sturdy on its north
		// face, the one touching the light.
		BlockPos support = position.relative(facing.getOpposite());
		return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos position,
		    Direction direction, BlockPos neighborPosition, BlockState neighbor, RandomSource random) {
		// Only an update from the support side re-checks survival, so changes on the other five
		// sides never remove the light; returning air breaks it.
		return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, position)
				? Blocks.AIR.defaultBlockState()
				: super.updateShape(state, level, ticks, position, direction, neighborPosition, neighbor, random);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos position, Block changed,
		    @Nullable Orientation orientation, boolean movedByPiston) {
		// Server only; hasNeighborSignal covers all sides, and the state is written only when the
		// flag actually differs, which avoids an UPDATE_ALL cascade on every neighbour change.
		if (!level.isClientSide()) {
			boolean powered = level.hasNeighborSignal(position);
			if (powered != state.getValue(POWERED)) {
				level.setBlock(position, state.setValue(POWERED, powered), Block.UPDATE_ALL);
			}
		}
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
		// The first colour whose dye tag matches the stack wins; the client also returns SUCCESS
		// so the hand swings, but only the server recolours and consumes.
		for (DyeColor color : COLORS) {
			if (stack.is(MaterialTagRegistry.dye(color))) {
				if (!level.isClientSide()) {
					((SpinnyLightBlockEntity) level.getBlockEntity(position)).color(color);
					stack.consume(1, player);
				}
				return InteractionResult.SUCCESS;
			}
		}
		// Non-dye items fall through so their normal use still happens.
		return InteractionResult.PASS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        // The FACING ordinals run DOWN, UP, NORTH, SOUTH, WEST, EAST, matching the array order;
        // FACING=UP gives a post 0.4 high standing on the floor.
        return SHAPES[state.getValue(FACING).ordinal()];
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the rotation it implies for the current facing and then applied
        // through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
