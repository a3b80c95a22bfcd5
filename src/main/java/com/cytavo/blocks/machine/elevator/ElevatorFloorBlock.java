/*
 * Acts as the core of a multiblock elevator floor whose OPEN state picks the outline and collision
 * shapes through coreShape. Clicks on any cell are routed to the core. A screwdriver opens the
 * core's menu, and a block item paints an unpainted floor once. A bare-hand hit inside the
 * call-button area, or a redstone signal reaching any cell, calls ElevatorFloorBlockEntity.call on
 * the server. The skylift flag is fixed per instance and read through skylift().
 */
package com.cytavo.blocks.machine.elevator;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockGeometryCellBlock;
import com.hbm.interfaces.ToolType;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/// The elevator floor multiblock core: calls the elevator when its button is
/// pressed or a cell receives a redstone signal, and can be painted with a block.
public final class ElevatorFloorBlock extends MultiblockCoreBlock implements TickingEntityBlock {
	/// Open flag, shared with the geometry cells.
	public static final BooleanProperty OPEN = MultiblockGeometryCellBlock.OPEN;
	/**
	 * This class never branches on the flag itself; it only exposes it through skylift().
	 */
	private final boolean skylift;

	public ElevatorFloorBlock(boolean skylift, BlockBehaviour.Properties props) {
		super(props);
		this.skylift = skylift;
		// Floors start closed.
		registerDefaultState(defaultBlockState().setValue(OPEN, false));
	}

	/// Whether this is the skylift variant rather than the standard one.
	public boolean skylift() { return skylift; }

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// The super call keeps the core's own properties, including the FACING read by getShape,
		// before OPEN is added.
		super.createBlockStateDefinition(builder);
		builder.add(OPEN);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ElevatorFloorBlockEntity(pos, state);
	}

	@Override
	public boolean cellsOpen() { return true; }

	@Override
	public boolean contextualGeometry() { return true; }

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
								  CollisionContext context) {
		// The same shape call as getCollisionShape except for the final flag, which is false for
		// the outline and true for collision.
		return coreShape(state.getValue(FACING), state.getValue(OPEN), false);
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
										   CollisionContext context) {
		return coreShape(state.getValue(FACING), state.getValue(OPEN), true);
	}

	// Screwdriver opens the menu; any other tool passes; a block item paints an unpainted floor.
	@Override
	protected InteractionResult useItemOnAtCore(ItemStack stack, BlockState state, Level level, BlockPos core,
												Player player, InteractionHand hand, BlockHitResult hit) {
		// A null result means the stack is not a tool, as the checks below rely on.
		var tool = ToolType.getType(stack);
		if (tool == ToolType.SCREWDRIVER) {
			// The cast assumes the core always holds an ElevatorFloorBlockEntity, and the menu
			// opens only on the server.
			if (!level.isClientSide()) openCoreMenu(player, core, (ElevatorFloorBlockEntity) level.getBlockEntity(core));
			return InteractionResult.SUCCESS;
		}
		// Any tool other than the screwdriver is left to its own handling.
		if (tool != null) return InteractionResult.PASS;
		if (stack.getItem() instanceof BlockItem blockItem) {
			var floor = (ElevatorFloorBlockEntity) level.getBlockEntity(core);
			// Paint is applied once; an already painted floor ignores further block items.
			if (floor.paint() != null) return InteractionResult.PASS;
			// The paint is the block's default state with any block-state properties stored on the
			// stack applied. A stack without that component uses EMPTY, which keeps the default
			// state.
			if (!level.isClientSide()) floor.paint(stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY)
				.apply(blockItem.getBlock().defaultBlockState()));
			return InteractionResult.SUCCESS;
		}
		// Items that are neither tools nor blocks fall through, so useAtCore can still handle the
		// click as a bare-hand press.
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	// Only hits on the call button area (in the core's facing-local frame) call the elevator.
	@Override
	protected InteractionResult useAtCore(BlockState state, Level level, BlockPos core,
										  Player player, BlockHitResult hit) {
		// The hit point is moved to the core's bottom centre and turned by the facing's yaw into a
		// facing-local frame. With facing SOUTH (yaw 0), a hit 0.4 east of centre and 0.8 up stays
		// at x 0.4, y 0.8.
		var local = hit.getLocation().subtract(core.getX() + 0.5, core.getY(), core.getZ() + 0.5)
			.yRot((float) Math.toRadians(state.getValue(FACING).toYRot()));
		// The button accepts local x from 0.125 to about 0.719 and y from 0.5 to 1.09375. The
		// traced hit at x 0.4, y 0.8 passes, while one at y 0.3 returns PASS.
		if (local.x < 2 / 16D || local.x > 23 / 32D
			|| local.y < 0.5 || local.y > 1 + 3 / 32D) return InteractionResult.PASS;
		// The client still returns SUCCESS so the press animates; only the server calls the
		// elevator.
		if (!level.isClientSide()) {
			((ElevatorFloorBlockEntity) level.getBlockEntity(core)).call();
		}
		return InteractionResult.SUCCESS;
	}

	// A redstone signal at any cell calls the elevator.
	@Override
	public boolean wantsNeighborUpdates() { return true; }

	@Override
	public void cellNeighborChanged(ServerLevel level, BlockPos core, BlockPos cell) {
		// A signal is required, so a neighbour change without power does nothing. The instanceof
		// pattern also skips a core whose block entity is absent or of another type.
		if (level.hasNeighborSignal(cell) && ChunkUtil.blockEntityIfLoaded(level, core) instanceof ElevatorFloorBlockEntity floor)
			floor.call();
	}
}
