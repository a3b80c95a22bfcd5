package com.cytavo.blocks.network;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.network.FluidDuctBlock;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A duct component that is itself one segment of pipe.
 *
 * <ul>
 * <li>{@link #FACING} is the horizontal direction the placing player faced.</li>
 * <li>{@link #FACE} is set from the pitch the player looked at while placing.</li>
 * <li>{@link #VERTICAL} is set when the player aimed at the block above or below.</li>
 * </ul>
 */
public abstract class DuctEquipmentBlock extends FluidDuctBlock implements TickingEntityBlock {

	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final EnumProperty<Face> FACE = EnumProperty.create("face", Face.class);
	public static final BooleanProperty VERTICAL = BooleanProperty.create("vertical");

	protected DuctEquipmentBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Parts start facing north, placed from the side and not vertical; subclasses add their
		// own properties on top.
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(FACE, Face.SIDE)
				.setValue(VERTICAL, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
		builder.add(FACING, FACE, VERTICAL);
	}

	/**
	 * {@link #FACING} follows the player's direction, {@link #FACE} the pitch of the look, and
	 * {@link #VERTICAL} whether the look ray passes through the block above or below.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		final Player player = context.getPlayer();
		// Without a player, such as when a machine places the block, the default state is used.
		if (player == null) return defaultBlockState();

		final BlockPos pos = context.getClickedPos();
		final Vec3 eye = player.getEyePosition(0);
		final Vec3 look = player.getLookAngle();
		// The look ray reaches 10 blocks from the eye.
		final Vec3 end = eye.add(look.scale(10));

		// && binds tighter than ||. The part is vertical if the ray hits the block above while the
		// eye is below this block's top, or the block below while the eye is above its bottom.
		boolean vertical = eye.y < pos.getY() + 1 && new AABB(pos.above()).clip(eye, end).isPresent()
				|| eye.y > pos.getY() && new AABB(pos.below()).clip(eye, end).isPresent();

		// 0.707 is about sin 45°. Looking up more than 45° gives DOWN and looking down more than
		// 45° gives UP, so FACE is the opposite of the look.
		Face face = look.y > 0.707 ? Face.DOWN : look.y < -0.707 ? Face.UP : Face.SIDE;

		return defaultBlockState()
				.setValue(FACING, player.getDirection())
				.setValue(FACE, face)
				.setValue(VERTICAL, vertical);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Only FACING turns; FACE and VERTICAL stay as placed.
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
	}

	/**
	 * The axis the pipe runs along. A horizontal part runs across its facing; a vertical one
	 * runs along Y when placed from the side, otherwise along its facing's axis.
	 */
	public static Direction.Axis pipeAxis(BlockState state) {
		// Example: facing north, not vertical gives X. Vertical with SIDE gives Y. Vertical with
		// UP or DOWN gives Z.
		boolean alongX = state.getValue(FACING).getAxis() == Direction.Axis.Z;
		if (!state.getValue(VERTICAL)) return alongX ? Direction.Axis.X : Direction.Axis.Z;
		if (state.getValue(FACE) == Face.SIDE) return Direction.Axis.Y;
		return alongX ? Direction.Axis.Z : Direction.Axis.X;
	}

	/**
	 * A single pipe segment through the block along {@link #pipeAxis}.
	 */
	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return switch (pipeAxis(state)) {
			case X -> box(0, 5, 5, 16, 11, 11);
			case Y -> box(5, 0, 5, 11, 16, 11);
			case Z -> box(5, 5, 0, 11, 11, 16);
		};
	}

	/**
	 * The pitch a component was placed at.
	 */
	public enum Face implements StringRepresentable {
		DOWN(-1), SIDE(0), UP(1);

		public final int source;

		Face(int source) { this.source = source; }

		@Override
		public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
	}
}
