/*
 * Standard duct block with three visual styles and one boolean arm per direction. The arms drive
 * both connectivity and shape. Arm values come from FFPhysicalConnections.contact: with no fluid
 * at placement, and on shape updates with the fluid of the duct's block entity, which the client
 * predicts through PhysicalGraph.predictArm. The connected arms form a six-bit mask that indexes
 * two precomputed 64-entry tables of collision and outline shapes. The fluid type moves between
 * item and block through the FLUID_CONTENT component, on placement and on pick-block.
 */
package com.cytavo.blocks.network;

import com.hbm.blocks.CapabilityDependentShape;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.uninos.graph.PhysicalGraph;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.network.FFDuctBlockEntity;
import com.cytavo.blockentity.network.FFPhysicalConnections;
import com.cytavo.blocks.CursedBlocks;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** The traversable fissile carrier with its dedicated housing shape. */
public final class FFDuctStandardBlock extends FFDuctBlock implements CapabilityDependentShape {
	/**
	 * Style 0 to 2, matching the three style stacks FFContent adds to the templates tab.
	 */
	public static final IntegerProperty STYLE = IntegerProperty.create("style", 0, 2);
	public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
	public static final BooleanProperty EAST = BlockStateProperties.EAST;
	public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
	public static final BooleanProperty WEST = BlockStateProperties.WEST;
	public static final BooleanProperty UP = BlockStateProperties.UP;
	public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
	/**
	 * Maps each direction to its arm property; the six constants above are these same property
	 * objects.
	 */
	public static final Map<Direction, BooleanProperty> SIDES = PipeBlock.PROPERTY_BY_DIRECTION;
	/**
	 * COLLISION must be built before OUTLINE because outlines() reads COLLISION; static
	 * initializer order ensures this.
	 */
	private static final VoxelShape[] COLLISION = collisions();
	private static final VoxelShape[] OUTLINE = outlines();

	/** Creates the standard duct with style 0 and no connected sides as the default state. */
	public FFDuctStandardBlock(BlockBehaviour.Properties properties) {
		super(CapabilityDependentShape.deferShapeToFullChunk(properties));
		var state = stateDefinition.any().setValue(STYLE, 0);
		for (var side : SIDES.values()) state = state.setValue(side, false);
		registerDefaultState(state);
	}

	/** {@inheritDoc} */
	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(STYLE);
		// Arms are added as the six values of SIDES, so the state holds STYLE plus one boolean per
		// direction.
		builder.add(SIDES.values().toArray(BooleanProperty[]::new));
	}

	/** Creates one visual style without assigning an arbitrary material type. */
	public static ItemStack stack(int style) {
		// Only the BLOCK_STATE component is set, carrying the style; no FLUID_CONTENT is added, so
		// placing this stack leaves the duct's fluid unset.
		var stack = new ItemStack(CursedBlocks.FF_DUCT.get());
		stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(STYLE, style));
		return stack;
	}

	private static Fluid fluid(LevelReader view, BlockPos position) {
		// Reads the fluid only when the reader is a Level and yields an FFDuctBlockEntity at the
		// position; any other case gives Fluids.EMPTY.
		return view instanceof Level level &&
				ChunkUtil.blockEntityIfLoaded(level, position) instanceof FFDuctBlockEntity duct ?
						duct.fluidType() : Fluids.EMPTY;
	}

	/** {@inheritDoc} */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		var state = defaultBlockState();
		// All six arms are set from contact with Fluids.EMPTY, because the new duct has no block
		// entity and no fluid yet.
		for (var side : Direction.VALUES)
			state = state.setValue(SIDES.get(side), FFPhysicalConnections.contact(
					context.getLevel(), context.getClickedPos(), side, Fluids.EMPTY));
		return state;
	}

	/** {@inheritDoc} */
	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
									 BlockPos position, Direction side, BlockPos neighbor,
									 BlockState neighborState, RandomSource random) {
		// Only the arm facing the changed neighbour is recomputed, using this duct's current
		// fluid.
		var joined = FFPhysicalConnections.contact(level, position, side, fluid(level, position));
		// The client passes the old state, the arm, the neighbour state and the computed contact
		// to predictArm; the server writes the contact result straight into the arm.
		return level.isClientSide() ? PhysicalGraph.predictArm(state, SIDES.get(side), neighborState, joined)
				: state.setValue(SIDES.get(side), joined);
	}

	/** {@inheritDoc} */
	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos position, Block block,
			@Nullable Orientation orientation, boolean moved) {
		super.neighborChanged(state, level, position, block, orientation, moved);
		// The server redraws on every neighbour change, whether or not the arm state changed.
		if (level instanceof ServerLevel serverLevel)
			PhysicalGraph.redraw(state, serverLevel, position);
	}

	/** {@inheritDoc} */
	@Override
	public void setPlacedBy(Level level, BlockPos position, BlockState state,
							@Nullable LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, position, state, placer, stack);
		if (level.isClientSide()) return;
		// Only a stack carrying FLUID_CONTENT sets the duct's fluid; a plain style stack leaves it
		// as the block entity created it.
		var marker = stack.get(ModDataComponents.FLUID_CONTENT.get());
		if (marker != null) ((FFDuctBlockEntity) level.getBlockEntity(position)).fluidType(marker.type());
	}

	/** {@inheritDoc} */
	@Override
	protected ItemStack getCloneItemStack(
			LevelReader level, BlockPos position, BlockState state, boolean includeData) {
		var result = stack(state.getValue(STYLE));
		var fluid = fluid(level, position);
		// Only a non-empty fluid is written to the picked stack, with amount 0, so it marks the
		// type without holding any fluid.
		if (fluid != Fluids.EMPTY)
			result.set(ModDataComponents.FLUID_CONTENT.get(), new FluidStackNTM(fluid, 0));
		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected VoxelShape getShape(
			BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
		return OUTLINE[mask(state)];
	}

	/** {@inheritDoc} */
	@Override
	protected VoxelShape getCollisionShape(
			BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
		return COLLISION[mask(state)];
	}

	/** Returns a bitmask of the connected sides, indexed by direction ordinal. */
	public static int mask(BlockState state) {
		// Ordinals are DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5; for example, north and
		// south arms give bits 4 and 8, mask 12.
		int mask = 0;
		for (var side : Direction.VALUES)
			if (state.getValue(SIDES.get(side))) mask |= 1 << side.ordinal();
		return mask;
	}

	private static boolean oneAxis(int mask, Direction first, Direction second) {
		// True when the mask is non-zero and has no bits outside the two directions; for
		// WEST/EAST, masks 16, 32 and 48 pass, while 0 and 17 fail.
		return mask != 0 && (mask & ~(1 << first.ordinal() | 1 << second.ordinal())) == 0;
	}

	private static VoxelShape[] collisions() {
		var arm = new VoxelShape[6];
		// Each arm spans the 5/16 to 11/16 cross-section and runs from the core out to the block
		// face on its side.
		arm[Direction.DOWN.ordinal()] = Shapes.box(5 / 16d, 0, 5 / 16d, 11 / 16d, 5 / 16d, 11 / 16d);
		arm[Direction.UP.ordinal()] = Shapes.box(5 / 16d, 11 / 16d, 5 / 16d, 11 / 16d, 1, 11 / 16d);
		arm[Direction.NORTH.ordinal()] = Shapes.box(5 / 16d, 5 / 16d, 0, 11 / 16d, 11 / 16d, 5 / 16d);
		arm[Direction.SOUTH.ordinal()] = Shapes.box(5 / 16d, 5 / 16d, 11 / 16d, 11 / 16d, 11 / 16d, 1);
		arm[Direction.WEST.ordinal()] = Shapes.box(0, 5 / 16d, 5 / 16d, 5 / 16d, 11 / 16d, 11 / 16d);
		arm[Direction.EAST.ordinal()] = Shapes.box(11 / 16d, 5 / 16d, 5 / 16d, 1, 11 / 16d, 11 / 16d);
		var core = Shapes.box(5 / 16d, 5 / 16d, 5 / 16d, 11 / 16d, 11 / 16d, 11 / 16d);
		var result = new VoxelShape[64];
		for (int mask = 0; mask < 64; mask++) {
			// Masks on a single axis, with one or both ends set, get one straight box through the
			// whole block; for example, mask 4 (north only) gets the full north–south box.
			if (oneAxis(mask, Direction.WEST, Direction.EAST))
				result[mask] = Shapes.box(0, 5 / 16d, 5 / 16d, 1, 11 / 16d, 11 / 16d);
			else if (oneAxis(mask, Direction.DOWN, Direction.UP))
				result[mask] = Shapes.box(5 / 16d, 0, 5 / 16d, 11 / 16d, 1, 11 / 16d);
			else if (oneAxis(mask, Direction.NORTH, Direction.SOUTH))
				result[mask] = Shapes.box(5 / 16d, 5 / 16d, 0, 11 / 16d, 11 / 16d, 1);
			else {
				// Mask 0 unions all six arms starting from empty, with no core box. Any other mask
				// joins the core with its connected arms; for example, mask 5 (DOWN and NORTH) is
				// the core plus those two arms.
				var shape = mask == 0 ? Shapes.empty() : core;
				for (int side = 0; side < 6; side++)
					if (mask == 0 || (mask & 1 << side) != 0) shape = Shapes.or(shape, arm[side]);
				result[mask] = shape;
			}
		}
		return result;
	}

	private static VoxelShape[] outlines() {
		var result = new VoxelShape[64];
		// Outlines are single boxes: the full block for mask 0, otherwise the collision bounds.
		// For example, mask 5 yields x 5/16 to 11/16, y 0 to 11/16, z 0 to 11/16.
		for (int mask = 0; mask < 64; mask++)
			result[mask] = mask == 0 ? Shapes.block() : Shapes.create(COLLISION[mask].bounds());
		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Only the horizontal arms move; UP, DOWN and STYLE keep their values. For clockwise, the
		// old west arm becomes north, north becomes east, east becomes south and south becomes
		// west.
		if (rotation == Rotation.CLOCKWISE_90)
			return state.setValue(NORTH, state.getValue(WEST)).setValue(EAST, state.getValue(NORTH))
					.setValue(SOUTH, state.getValue(EAST)).setValue(WEST, state.getValue(SOUTH));
		if (rotation == Rotation.CLOCKWISE_180)
			return state.setValue(NORTH, state.getValue(SOUTH)).setValue(EAST, state.getValue(WEST))
					.setValue(SOUTH, state.getValue(NORTH)).setValue(WEST, state.getValue(EAST));
		if (rotation == Rotation.COUNTERCLOCKWISE_90)
			return state.setValue(NORTH, state.getValue(EAST)).setValue(EAST, state.getValue(SOUTH))
					.setValue(SOUTH, state.getValue(WEST)).setValue(WEST, state.getValue(NORTH));
		return state;
	}

	/** {@inheritDoc} */
	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west, and any other mirror
		// returns the state unchanged.
		if (mirror == Mirror.LEFT_RIGHT)
			return state.setValue(NORTH, state.getValue(SOUTH)).setValue(SOUTH, state.getValue(NORTH));
		if (mirror == Mirror.FRONT_BACK)
			return state.setValue(EAST, state.getValue(WEST)).setValue(WEST, state.getValue(EAST));
		return state;
	}
}
