package com.cytavo.blocks.generic;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Catwalk railing with an optional thin arm on each horizontal side.
public class CatwalkRailingBlock extends Block {

	public static final BooleanProperty POS_X = BooleanProperty.create("pos_x");
	public static final BooleanProperty POS_Z = BooleanProperty.create("pos_z");
	public static final BooleanProperty NEG_X = BooleanProperty.create("neg_x");
	public static final BooleanProperty NEG_Z = BooleanProperty.create("neg_z");

	/**
	 * One bit per arm, used as the index into ARMS; four bits give 16 combinations.
	 */
	public static final int MASK_POS_X = 1;
	public static final int MASK_POS_Z = 1 << 1;
	public static final int MASK_NEG_X = 1 << 2;
	public static final int MASK_NEG_Z = 1 << 3;

	private static final double LAYER = 1 / 32.0; // the thickness of a single rail

	/**
	 * Built once for every arm mask, so shape lookups never build a shape.
	 */
	private static final VoxelShape[] ARMS = new VoxelShape[16];

	static {
		for (int mask = 0; mask < 16; mask++) {
			VoxelShape shape = Shapes.empty();
			// one thin slab along each side that has an arm
			if ((mask & MASK_POS_X) != 0) shape = Shapes.or(shape,	Shapes.box(1 - LAYER,	0,		0,			1,		1,		1));
			if ((mask & MASK_POS_Z) != 0) shape = Shapes.or(shape,	Shapes.box(0,			0,		1 - LAYER,	1,		1,		1));
			if ((mask & MASK_NEG_X) != 0) shape = Shapes.or(shape,	Shapes.box(0,			0,		0,			LAYER,	1,		1));
			if ((mask & MASK_NEG_Z) != 0) shape = Shapes.or(shape,	Shapes.box(0,			0,		0,			1,		1,		LAYER));
			ARMS[mask] = shape.optimize();
		}
	}

	public CatwalkRailingBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(
				stateDefinition.any()
						.setValue(POS_X, false)
						.setValue(POS_Z, false)
						.setValue(NEG_X, false)
						.setValue(NEG_Z, false)
		);
	}

	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(POS_X, POS_Z, NEG_X, NEG_Z);
	}

	/**
	 * A newly placed railing starts with all four arms.
	 */
	@Override public BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState()
				.setValue(POS_X, true)
				.setValue(POS_Z, true)
				.setValue(NEG_X, true)
				.setValue(NEG_Z, true);
	}
	public static int mask(BlockState state) {
		return (state.getValue(POS_X) ? MASK_POS_X : 0) |
				(state.getValue(POS_Z) ? MASK_POS_Z : 0) |
				(state.getValue(NEG_X) ? MASK_NEG_X : 0) |
				(state.getValue(NEG_Z) ? MASK_NEG_Z : 0);
	}
	@Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return ARMS[mask(state)];
	}
	@Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		int mask = mask(state);
		// a railing without any arm collides as a full block
		return mask == 0 ? Shapes.block() : ARMS[mask];
	}

	/**
	 * Adds the arm on the side of the block nearest to the hit position.
	 *
	 * @return true if an arm was added, false if the arm already existed or
	 *         the block at that position is not this railing
	 */
	public boolean tryAddRailing(Level level, BlockPos pos, float hitX, float hitZ) {
		BlockState state = level.getBlockState(pos);
		if (!state.is(this)) return false;
		// After this, the hit offsets are relative to the block centre.
		hitX -= 0.5F;
		hitZ -= 0.5F;
		// The larger offset picks the axis, with a tie going to x, and its sign picks the side.
		// For example, hit 0.9, 0.3 becomes 0.4, -0.2, which gives the positive x arm. A hit
		// exactly on the centre line counts as positive.
		BooleanProperty arm = Math.abs(hitX) >= Math.abs(hitZ)
				? (hitX >= 0 ? POS_X : NEG_X)
				: (hitZ >= 0 ? POS_Z : NEG_Z);
		if (state.getValue(arm)) return false;
		// Uses a full update, so neighbours and clients see the new arm.
		level.setBlockAndUpdate(pos, state.setValue(arm, true));
		return true;
	}

	public static boolean hasArm(BlockGetter level, BlockPos pos, BooleanProperty arm) {
		BlockState state = level.getBlockState(pos);
		// The type check has to come first, because reading an arm property from another block's
		// state throws.
		return state.getBlock() instanceof CatwalkRailingBlock && state.getValue(arm);
	}

	// the horizontal arm property facing a horizontal direction
	private static BooleanProperty arm(Direction face) {
		// East and south are the positive x and z sides; west and north are the negative ones.
		return switch (face) {
			case EAST -> POS_X;
			case SOUTH -> POS_Z;
			case WEST -> NEG_X;
			case NORTH -> NEG_Z;
			// Rotating or mirroring a horizontal direction stays horizontal, so remap never
			// reaches this.
			default -> throw new IllegalArgumentException("Vertical railing arm " + face);
		};
	}

	// moves each arm to the side that the given direction mapping sends it to
	private static BlockState remap(BlockState state,UnaryOperator<Direction> face) {
		BlockState out = state;
		for (Direction from : Direction.Plane.HORIZONTAL)
			out = out.setValue(arm(face.apply(from)), state.getValue(arm(from)));
		return out;
	}
	@Override protected BlockState rotate(BlockState state,Rotation rotation) {
		return remap(state,rotation::rotate);
	}
	@Override protected BlockState mirror(BlockState state,Mirror mirror) {
		return remap(state,mirror::mirror);
	}
}
