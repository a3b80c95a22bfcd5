/*
 * A cable block whose six boolean side properties record which neighbours accept a connection, and
 * which both picks its outline shape and keeps its position in a level-wide SPK node graph.
 * Placement and neighbour updates recompute each side through connects, which asks the neighbour's
 * loaded block for the connector contract on the face touching this cable. On the server, placing
 * the block and loading its block entity add the position to the graph, removal takes it out, and
 * neighbour changes redraw and invalidate endpoints there. Shapes for all 64 side combinations are
 * built once and indexed by mask().
 */
package com.cytavo.blocks.network;

import com.hbm.blocks.CapabilityDependentShape;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.injected.BlockEntityLifecycle;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.PhysicalGraph;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.network.SPKCableBlockEntity;
import com.cytavo.blockentity.network.SPKConnector;
import com.cytavo.blockentity.network.SPKContracts;
import com.cytavo.blockentity.network.SPKGraph;
import com.mojang.datafixers.util.Unit;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class SPKCableBlock extends Block implements TickingEntityBlock, BlockEntityLifecycle, CapabilityDependentShape, SPKConnector {
	/**
	 * One boolean property per direction, shared with vanilla pipe blocks so the map can be
	 * indexed by any Direction.
	 */
	public static final Map<Direction, BooleanProperty> SIDES = PipeBlock.PROPERTY_BY_DIRECTION;
	/**
	 * Indexed by the 6-bit value from mask(), so the array needs exactly 64 entries.
	 */
	private static final VoxelShape[] SHAPES = shapes();

	public SPKCableBlock(BlockBehaviour.Properties properties) {
		super(CapabilityDependentShape.deferShapeToFullChunk(properties));
		// Every side starts unconnected, so a fresh default state maps to SHAPES[0], the bare core
		// box.
		BlockState state = stateDefinition.any();
		for (BooleanProperty side : SIDES.values())
			state = state.setValue(side, Boolean.FALSE);
		registerDefaultState(state);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(SIDES.values().toArray(BooleanProperty[]::new));
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new SPKCableBlockEntity(position, state);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState state = defaultBlockState();
		for (Direction direction : Direction.VALUES)
			state = state.setValue(SIDES.get(direction), connects(context.getLevel(), context.getClickedPos(), direction));
		return state;
	}

	/**
	 * Returns false when the runtime flag is off, when the view is not a full Level, or when the
	 * neighbour's chunk is not loaded (blockStateIfLoaded gives null), so nothing forces a chunk
	 * load.
	 */
	private static boolean connects(LevelReader view, BlockPos position, Direction direction) {
		if (!DfcRuntimeData.enabled() || !(view instanceof Level level))
			return false;
		BlockPos target = position.relative(direction);
		BlockState state = ChunkUtil.blockStateIfLoaded(level, target);
		// The contract is queried for the opposite direction because that is the neighbour's face
		// toward this cable.
		return state != null && SPKContracts.CONNECTOR.at(level, target, state, direction.getOpposite()) != null;
	}

	@Override
	protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos position, Direction direction, BlockPos neighbor, BlockState neighborState, RandomSource random) {
		boolean connected = connects(level, position, direction);
		// The server stores the computed side directly; the client passes it through
		// PhysicalGraph.predictArm together with the neighbour state instead.
		return !level.isClientSide()
				? state.setValue(SIDES.get(direction), connected)
				: PhysicalGraph.predictArm(state, SIDES.get(direction), neighborState, connected);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos position, BlockState previous, boolean moved) {
		super.onPlace(state, level, position, previous, moved);
		// onPlace also fires when one cable state replaces another, such as a side flag changing;
		// the previous.is(this) check keeps those changes from adding the node again.
		if (DfcRuntimeData.enabled() && level instanceof ServerLevel server && !previous.is(this)) {
			SPKGraph.get(server).addNode(position.asLong(), Unit.INSTANCE, 63);
			PhysicalGraph.redraw(state, server, position);
		}
	}

	/**
	 * Runs for a loaded block entity on the server, repeating the graph registration from onPlace
	 * and then also refreshing the positions around it.
	 */
	public void hbm$blockEntityLoaded(ServerLevel level, BlockEntity entity) {
		if (!DfcRuntimeData.enabled())
			return;
		SPKGraph.get(level).addNode(entity.getBlockPos().asLong(), Unit.INSTANCE, 63);
		PhysicalGraph.redraw(entity.getBlockState(), level, entity.getBlockPos());
		PhysicalGraph.refreshAround(level, entity.getBlockPos());
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos position, Block changed, @Nullable Orientation orientation, boolean moved) {
		super.neighborChanged(state, level, position, changed, orientation, moved);
		// Unlike onPlace, this runs whether or not the runtime flag is enabled.
		if (level instanceof ServerLevel server){
			PhysicalGraph.redraw(state,server,position);
			LevelNodeGraph.invalidateEndpointsAt(server, position);
		}
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos position, boolean moved) {
		super.affectNeighborsAfterRemoval(state, level, position, moved);
		// The node is removed without checking the runtime flag, so a cable added while it was on
		// still leaves the graph.
		SPKGraph.get(level).removeNode(position.asLong());
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
		return SHAPES[mask(state)];
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Values are read from the original state and written into result, so two sides trading
		// places do not overwrite each other; with CLOCKWISE_90 the north flag moves to east and
		// up and down keep theirs.
		BlockState result = state;
		for (Direction direction : Direction.VALUES)
			result = result.setValue(SIDES.get(rotation.rotate(direction)), state.getValue(SIDES.get(direction)));
		return result;
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		BlockState result = state;
		for (Direction direction : Direction.VALUES)
			result = result.setValue(SIDES.get(mirror.mirror(direction)), state.getValue(SIDES.get(direction)));
		return result;
	}

	/**
	 * Each connected side sets the bit at its Direction ordinal (DOWN 0, UP 1, NORTH 2, SOUTH 3,
	 * WEST 4, EAST 5); a cable joined north and south gives 4 | 8 = 12.
	 */
	public static int mask(BlockState state) {
		int mask = 0;
		for (Direction direction : Direction.VALUES)
			if (state.getValue(SIDES.get(direction)))
				mask |= 1 << direction.ordinal();
		return mask;
	}

	/**
	 * True only for exactly two opposite sides, that is masks 3, 12 or 48; a single side, a bend
	 * or any third side gives false.
	 */
	public static boolean straight(int mask) {
		return mask == (1 << Direction.DOWN.ordinal() | 1 << Direction.UP.ordinal())
			|| mask == (1 << Direction.NORTH.ordinal() | 1 << Direction.SOUTH.ordinal())
			|| mask == (1 << Direction.WEST.ordinal() | 1 << Direction.EAST.ordinal());
	}

	/**
	 * Each mask gets one box: the core spans 0.34375 to 0.65625 on every axis and each connected
	 * side pushes its face out to the block edge, so a bend such as west plus up yields one box
	 * that also covers the corner between the two arms.
	 */
	private static VoxelShape[] shapes() {
		VoxelShape[] shapes = new VoxelShape[64];
		for (int mask = 0; mask < shapes.length; mask++) {
			double minX = (mask & 1 << Direction.WEST.ordinal()) != 0 ? 0.0D : 0.34375D;
			double minY = (mask & 1 << Direction.DOWN.ordinal()) != 0 ? 0.0D : 0.34375D;
			double minZ = (mask & 1 << Direction.NORTH.ordinal()) != 0 ? 0.0D : 0.34375D;
			double maxX = (mask & 1 << Direction.EAST.ordinal()) != 0 ? 1.0D : 0.65625D;
			double maxY = (mask & 1 << Direction.UP.ordinal()) != 0 ? 1.0D : 0.65625D;
			double maxZ = (mask & 1 << Direction.SOUTH.ordinal()) != 0 ? 1.0D : 0.65625D;
			shapes[mask] = Shapes.box(minX, minY, minZ, maxX, maxY, maxZ);
		}
		return shapes;
	}
}
