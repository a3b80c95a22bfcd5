/*
 * Defines a duct valve whose OPEN state decides whether the pipe graph connects its node on all
 * six sides (mask 63) or on none (0). A hand valve toggles on use, with or without an item, unless
 * the item is a fluid identifier. A redstone valve ignores use and follows the neighbor signal
 * when placed and on neighbor changes. Every change goes through open, which sets the block state
 * and then updates the graph's connections, and does nothing when the state already matches.
 */
package com.cytavo.blocks.network;

import com.hbm.api.fluidmk2.FluidPipeGraph;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.sound.ModSounds;
import com.cytavo.blockentity.network.DuctValveBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** A duct segment that can be opened and shut, by hand or by redstone. */
public final class DuctValveBlock extends DuctEquipmentBlock {

	/** Connection to the pipe is withheld while this is false. */
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

	/**
	 * Fixed at construction; it chooses between hand toggling and signal-following for the block's
	 * whole life.
	 */
	private final boolean redstone;

	public DuctValveBlock(BlockBehaviour.Properties properties, boolean redstone) {
		super(properties);
		this.redstone = redstone;
		// Builds on the default state the base constructor registered, adding OPEN as shut.
		registerDefaultState(defaultBlockState().setValue(OPEN, false));
	}

	/** Whether a redstone signal opens this valve instead of a player doing it by hand. */
	public boolean redstone() { return redstone; }

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(OPEN);
	}

	/** All six sides connect while open, none while shut. */
	@Override
	protected int nodeMask(BlockState state) {
		// Must agree with the masks open passes to the graph, so a node built from the state and
		// one updated by a toggle connect the same way.
		return state.getValue(OPEN) ? 63 : 0;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DuctValveBlockEntity(pos, state);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState state = super.getStateForPlacement(context);
		// A redstone valve starts open when placed next to a signal
		if (redstone) state = state.setValue(OPEN, context.getLevel().hasNeighborSignal(context.getClickedPos()));
		return state;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos, Player player,
	                                      InteractionHand hand, BlockHitResult hit) {
		// Fluid identifiers are left to their own use
		if (redstone || held.getItem() instanceof FluidIdentifierItem) return InteractionResult.PASS;
		return toggle(state, level, pos);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Redstone valves pass here too, so neither use path can change them.
		return redstone ? InteractionResult.PASS : toggle(state, level, pos);
	}

	private InteractionResult toggle(BlockState state, Level level, BlockPos pos) {
		// The state change and sound happen only on the server; both sides return SUCCESS.
		if (!level.isClientSide()) {
			open(level, pos, state, !state.getValue(OPEN));
			// The null player sends the sound to every nearby player, including the one who
			// clicked.
			level.playSound(null, pos, ModSounds.GUN_SCREW.get(), SoundSource.BLOCKS, 1, 1);
		}
		return InteractionResult.SUCCESS;
	}

	/** Sets the block state first, then updates the node's connections in the pipe graph. */
	private void open(Level level, BlockPos pos, BlockState state, boolean open) {
		// For example, an open redstone valve that gets another neighbor update with the signal
		// still present returns here and changes nothing.
		if (open == state.getValue(OPEN)) return;
		level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_CLIENTS);
		// The ServerLevel cast relies on each caller running server-side: toggle checks
		// isClientSide, and onPlace and neighborChanged check for ServerLevel. With no graph at
		// pos only the block state changes.
		var graph = FluidPipeGraph.graphAt((ServerLevel) level, pos.asLong());
		if (graph != null) graph.updateConnections(pos.asLong(), open ? 63 : 0);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
		super.onPlace(state, level, pos, old, moving);
		// Skips replacements by this same block, such as its own OPEN change through setBlock, so
		// the signal is read here only on a fresh placement.
		if (!redstone || !(level instanceof ServerLevel) || old.is(this)) return;
		open(level, pos, state, level.hasNeighborSignal(pos));
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, net.minecraft.world.level.block.Block neighbor, @Nullable Orientation orientation, boolean moving) {
		super.neighborChanged(state, level, pos, neighbor, orientation, moving);
		if (!redstone || !(level instanceof ServerLevel)) return;
		// The signal is read again on every neighbor change; open returns early when it already
		// matches.
		open(level, pos, state, level.hasNeighborSignal(pos));
	}

	public void restoreNode(ServerLevel level, BlockPos pos, BlockState state) {
		// Rebuilds the node from the current state, so nodeMask sets its connections from OPEN.
		createNodes(level, pos, state);
	}
}
