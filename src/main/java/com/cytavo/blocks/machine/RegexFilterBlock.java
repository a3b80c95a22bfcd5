/*
 * Places a six-way directional filter whose block entity does the ticking and filtering. This
 * block sets the facing, creates the entity, declares the entity's item capability and opens the
 * entity's menu on use. Facing is the only state the block itself keeps.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.inventory.BlockMenus;
import com.cytavo.blockentity.machine.RegexFilterBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The regex item filter: items enter through the back and leave through the FACING side into the
 * inventory there. Using it opens the rule editor.
 */
public final class RegexFilterBlock extends Block implements TickingEntityBlock, CapabilityBlock {
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

	public RegexFilterBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Down is used whenever a state is built without a placement context.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/**
	 * Like a hopper, the filter outputs into the block it was placed against.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// getClickedFace points from the clicked block toward the new filter, so its opposite
		// points back into that block. For example, clicking the top of a chest gives UP, which
		// makes FACING DOWN into the chest.
		return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new RegexFilterBlockEntity(pos, state);
	}

	/**
	 * Items are exposed through the block entity, which opens only its intake side.
	 */
	@Override
	public MachineCaps caps() {
		// Only items are declared, bound to the REGEX_FILTER block entity type; the block offers
		// no power or fluid capability.
		return MachineCaps.of(CursedBlockEntities.REGEX_FILTER).items();
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The menu opens only on the server and only for a RegexFilterBlockEntity. A missing
		// entity still returns SUCCESS, so the click counts as handled.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RegexFilterBlockEntity filter)
			BlockMenus.open(player, filter);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror becomes the equivalent rotation for the current facing and reuses rotate.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
