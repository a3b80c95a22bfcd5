/*
 * One block class serves two MSR parts, a control block and an ejector, chosen by Kind at
 * construction. The kind decides which block entity is created and whether a screwdriver does
 * anything. Both kinds face one of six directions, set at placement to point at the player and
 * kept under rotation and mirroring. For the control kind, neighbour changes ask the controller to
 * rescan and a screwdriver steps its target insertion. The look overlay shows insertion for a
 * controller and tank fill for any other MSRBlockEntity.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.sound.ModSounds;
import com.cytavo.blockentity.machine.lftr.MSRBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRControlBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSREjectorBlockEntity;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class MSRDirectionalBlock extends Block implements TickingEntityBlock, ToolInteractionHandler, LookOverlayProvider {
	public enum Kind { CONTROL, EJECTOR }
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

	private final Kind kind;

	public MSRDirectionalBlock(Properties properties, Kind kind) {
		super(properties);
		this.kind = kind;
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
	}

	@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder) {
		builder.add(FACING);
	}

	@Override public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Using the opposite of the nearest look direction makes the front face the placing
		// player, so looking down places the block facing up.
		return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
	}

	@Override protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override protected BlockState mirror(BlockState state, Mirror mirror) {
		return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
	}

	@Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return kind == Kind.CONTROL
			? new MSRControlBlockEntity(position, state)
			: new MSREjectorBlockEntity(position, state);
	}

	@Override protected void neighborChanged(BlockState state, Level level, BlockPos position, Block fromBlock,
			@Nullable Orientation orientation, boolean isMoving) {
		super.neighborChanged(state, level, position, fromBlock, orientation, isMoving);
		// For an ejector the instanceof check fails, so a neighbour change does nothing beyond the
		// default.
		if (!level.isClientSide() && level.getBlockEntity(position) instanceof MSRControlBlockEntity controller)
			controller.geometryChanged();
	}

	@Override public boolean onToolUse(Level level, Player player, BlockPos position, @Nullable Direction side, Vec3 hit, ToolType tool) {
		if (kind != Kind.CONTROL || tool != ToolType.SCREWDRIVER)
			return false;
		if (!level.isClientSide()) {
			MSRControlBlockEntity entity = (MSRControlBlockEntity) level.getBlockEntity(position);
			double old = entity.targetInsertion();
			// Sneaking raises the target by 0.25 and otherwise lowers it by 0.25, so 0.5 becomes
			// 0.75 or 0.25.
			entity.target(old + (player.isShiftKeyDown() ? 0.25 : -0.25));
			// If the target reads back unchanged after target(), no sound plays and false is
			// returned. The client skips this check and returns true.
			if (entity.targetInsertion() != old)
				level.playSound(null, position, ModSounds.LOCK_OPEN.get(), SoundSource.BLOCKS, 0.5f, 1.0f);
			else
				return false;
		}
		return true;
	}

	@Override public void buildLookOverlay(Level level, BlockPos position, LookOverlay overlay) {
		overlay.title(getName(), 0xFF55FF, 0x3F153F);
		BlockEntity entity = level.getBlockEntity(position);
		if (entity instanceof MSRControlBlockEntity controller)
			overlay.row(Component.translatable("tile.msr_control.insertion", String.format(Locale.ROOT, "%01.2f", controller.insertion())));
		else if (entity instanceof MSRBlockEntity msr)
			overlay.row(Component.translatable("tile.msr.fill", msr.tank.contents().amount() + "/" + msr.tank.capacity() + "mB"));
	}
}
