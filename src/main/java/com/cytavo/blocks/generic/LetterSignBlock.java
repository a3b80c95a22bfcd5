package com.cytavo.blocks.generic;

import com.hbm.inventory.material.MaterialTagRegistry;
import com.cytavo.blockentity.LetterSignBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One letter or digit of sign lettering, hung flat against the block behind it and facing away
 * from it. Dye recolours the letter.
 */
public final class LetterSignBlock extends Block implements EntityBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * A one-pixel slab against the back of the block, indexed by the 2D value of FACING (south,
	 * west, north, east).
	 */
	private static final VoxelShape[] SHAPES = {
			Block.box(0, 0, 0, 16, 16, 1),
			Block.box(15, 0, 0, 16, 16, 16),
			Block.box(0, 0, 15, 16, 16, 16),
			Block.box(0, 0, 0, 1, 16, 16),
	};
	private static final DyeColor[] COLORS = DyeColor.values();
	private final String letter;

	/**
	 * @param letter the single character shown, 0 to 9 or A to Z
	 */
	public LetterSignBlock(String letter, BlockBehaviour.Properties properties) {
		super(properties);
		this.letter = letter;
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	public String letter() {
		return letter;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new LetterSignBlockEntity(pos, state);
	}

	/**
	 * The letter faces the placer.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
		// The first dye tag the stack matches decides the colour.
		for (DyeColor color : COLORS) {
			if (stack.is(MaterialTagRegistry.dye(color))) {
				// Only the server recolours and uses up one dye; both sides report SUCCESS.
				if (!level.isClientSide() && level.getBlockEntity(position) instanceof LetterSignBlockEntity sign) {
					sign.color(color);
					stack.consume(1, player);
				}
				return InteractionResult.SUCCESS;
			}
		}
		return InteractionResult.PASS;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPES[state.getValue(FACING).get2DDataValue()];
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
