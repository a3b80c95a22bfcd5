/*
 * A control panel block that can sit on a floor, a ceiling or a wall; its state stores only a
 * horizontal facing and an attach face, and everything else comes from its
 * ControlPanelBlockEntity. Shapes are built per position from the entity's panel through
 * PanelGeometry: the outline shape joins the panel body with each control's box, while the
 * collision shape uses the body alone. A held screwdriver reskins the panel or opens the editor,
 * and a click without it presses the panel. Redstone output is read from the entity, and neighbour
 * changes, placement, loading and removal are passed to it. Each method that needs the entity
 * falls back to an empty shape, a zero signal or no action when the entity is absent.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.SectionGeometryProvider;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.injected.BlockEntityLifecycle;
import com.hbm.items.ModItems;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.PanelGeometry;
import com.cytavo.inventory.container.ControlPanelMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4d;
import org.jspecify.annotations.Nullable;

/** A customizable control panel, mounted on a wall, floor or ceiling. Its
 * controls, skin and redstone I/O live on the {@link ControlPanelBlockEntity}. */
public final class ControlPanelBlock extends Block implements TickingEntityBlock, BlockEntityLifecycle, SectionGeometryProvider {

	public ControlPanelBlock(Properties properties) {
		super(properties);
		// Both properties need a default so the state is complete; placement replaces both.
		registerDefaultState(stateDefinition.any()
				.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
				.setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL));
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos,BlockState state) {
		return new ControlPanelBlockEntity(pos,state);
	}

	@Override
	public boolean contextualGeometry() {
		return true;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder) {
		builder.add(BlockStateProperties.HORIZONTAL_FACING,BlockStateProperties.ATTACH_FACE);
	}

	// The clicked face decides whether the panel sits on the floor, the ceiling or a wall.
	@Override
	@Nullable
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		AttachFace face = context.getClickedFace()== Direction.UP ?AttachFace.FLOOR
				:context.getClickedFace()==Direction.DOWN ?AttachFace.CEILING
				:AttachFace.WALL;
		// The facing is set opposite to the way the player looks, so a player looking north places
		// a panel facing south, toward them.
		return defaultBlockState().setValue(BlockStateProperties.ATTACH_FACE,face).setValue(BlockStateProperties.HORIZONTAL_FACING,context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state,Rotation rotation) {
		// Only the facing turns; the attach face stays the same because a rotation is about the
		// vertical axis.
		return state.setValue(BlockStateProperties.HORIZONTAL_FACING,rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state,Mirror mirror) {
		// A mirror is turned into a rotation chosen from the current facing, which is enough
		// because the state stores only a horizontal direction.
		return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
	}

	@Override
	protected VoxelShape getShape(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context) {
		// With no matching entity, for example before it exists, the panel has no outline at all.
		if (!(level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be))
			return Shapes.empty();
		ControlPanel panel = be.panel();
		VoxelShape result = Shapes.create(PanelGeometry.bounds(panel,state));
		// One transform places every control; it is computed once per call and used for each
		// control's box.
		Matrix4d instruments = PanelGeometry.instruments(panel,state);
		for (Control control : panel.controls) {
			AABB aabb = control.getBoundingBox();
			// Controls without a bounding box add nothing to the outline.
			if (aabb!=null)
				result = Shapes.or(result,Shapes.create(PanelGeometry.instrumentBounds(aabb,instruments)));
		}
		return result;
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context) {
		// The collision volume is the panel body alone, without the controls.
		return level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be
				?Shapes.create(PanelGeometry.bounds(be.panel(),state))
				:Shapes.empty();
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack,BlockState state,Level level,BlockPos pos,Player player,InteractionHand hand,BlockHitResult hit) {
		// PASS passes the click on to the sledge's own use instead of this block.
		if (stack.is(ModItems.SHIMMER_SLEDGE.get()))
			return InteractionResult.PASS;
		// Any item other than a screwdriver goes on to useWithoutItem, so the panel can still be
		// pressed while holding it.
		if (!(stack.is(ModItems.SCREWDRIVER.get()) || stack.is(ModItems.SCREWDRIVER_DESH.get())))
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		// Only the server acts, but both sides return SUCCESS below, even when no entity is found.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be) {
			// A model block held in the other hand reskins the panel;
			// otherwise the screwdriver opens the editor.
			ItemStack other = player.getItemInHand(hand==InteractionHand.MAIN_HAND ?InteractionHand.OFF_HAND :InteractionHand.MAIN_HAND);
			// Only blocks whose default state renders as a model can become a skin.
			if (other.getItem() instanceof BlockItem offer && offer.getBlock().defaultBlockState().getRenderShape()==RenderShape.MODEL)
				be.setSkin(offer.getBlock());
			else
				ControlPanelMenu.open(player,be);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state,Level level,BlockPos pos,Player player,BlockHitResult hit) {
		// Presses happen on the server only; the client just reports success.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be)
			be.press(player);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		// Always a source, so redstone queries reach the entity even while it outputs zero.
		return true;
	}

	@Override
	protected int ownSignal(BlockState state,BlockGetter level,BlockPos pos) {
		// The level is read from the entity, which keeps all the output values; the block state
		// holds none.
		return level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be ?be.ownOutput() :0;
	}

	@Override
	protected int getSignal(BlockState state,BlockGetter level,BlockPos pos,Direction toSide) {
		// The weak level can differ for each side that asks.
		return level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be ?be.weakOutput(toSide) :0;
	}

	@Override
	protected int getDirectSignal(BlockState state,BlockGetter level,BlockPos pos,Direction toSide) {
		// The strong level is per side too and is kept apart from the weak output.
		return level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be ?be.strongOutput(toSide) :0;
	}

	@Override
	protected void neighborChanged(BlockState state,Level level,BlockPos pos,Block sourceBlock,@Nullable Orientation sourcePos,boolean movedByPiston) {
		// Any neighbour change makes the entity read its redstone inputs again, on the server.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be)
			be.captureRedstoneInputs();
	}

	@Override
	protected void onPlace(BlockState state,Level level,BlockPos pos,BlockState oldState,boolean movedByPiston) {
		// Publishing on place and again on load in the method below covers both new and reloaded
		// panels.
		if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ControlPanelBlockEntity be)
			be.publish();
	}

	@Override
	public void hbm$blockEntityLoaded(ServerLevel level,BlockEntity blockEntity) {
		((ControlPanelBlockEntity)blockEntity).publish();
	}

	/** Called under {@code !level.isClientSide}. */
	@Override
	public void hbm$blockEntityRemoved(ServerLevel level,BlockEntity blockEntity) {
		((ControlPanelBlockEntity)blockEntity).retire();
	}

	@Override
	protected void affectNeighborsAfterRemoval(BlockState state,ServerLevel level,BlockPos pos,boolean movedByPiston) {
		// Update the neighbours and their neighbours so strong signals are cleared too.
		level.updateNeighborsAt(pos,this);
		// All six neighbours have their own neighbours updated as well, reaching blocks two steps
		// away.
		for (Direction direction : Direction.values())
			level.updateNeighborsAt(pos.relative(direction),this);
	}
}
