/*
 * Base for blocks whose block entity is an FFUtilityBlockEntity. It owns the FACING state, carries
 * the selected fluid between item and block, and fills the look overlay. The fluid makes a round
 * trip through the FLUID_CONTENT component: setPlacedBy copies it into the entity on the server,
 * and getCloneItemStack writes the entity's fluid back onto a picked item. Subclasses supply
 * newBlockEntity, and every method here reaches the entity through instanceof, so an entity of any
 * other type is ignored.
 */
package com.cytavo.blocks.network;

import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.items.ModDataComponents;
import com.cytavo.blockentity.network.FFUtilityBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * Shared block of the FF pump, converter and filter: a six-way FACING, the fluid type carried by
 * the item, and the look overlay.
 */
public abstract class FFUtilityBlock extends Block implements TickingEntityBlock, LookOverlayProvider {
	/**
	 * The utility moves fluid from the side behind FACING to the side FACING points at.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

	protected FFUtilityBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// North is used whenever a state is built without a placement context.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	/**
	 * Whether the side lies on the axis of FACING, the front or the back. A sideless query never
	 * does.
	 */
	public static boolean nativeAxis(BlockState state, @Nullable Direction side) {
		// Compares axes, not directions. For example, with FACING NORTH, both NORTH and SOUTH
		// return true, while EAST, UP and DOWN return false.
		return side != null && side.getAxis() == state.getValue(FACING).getAxis();
	}

	/** An amount in mB with thousands separators, e.g. 10000 gives "10,000". */
	public static String amount(int amount) {
		// String.format uses the default locale, so the separator character follows that locale.
		return String.format("%,d", amount);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/**
	 * Faces the way the placer looks, so fluid runs away from the placer.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// No getOpposite is applied, so a placer looking down gets FACING DOWN and fluid moves
		// into the block below.
		return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
	}

	/**
	 * A FLUID_CONTENT marker on the stack selects the utility's fluid; a stack without one leaves
	 * it empty.
	 */
	@Override
	public void setPlacedBy(Level level, BlockPos position, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		// The parent runs first. The fluid is then applied only on the server and only when both
		// the marker and a utility entity are present.
		super.setPlacedBy(level, position, state, placer, stack);
		if (level.isClientSide()) return;
		var marker = stack.get(ModDataComponents.FLUID_CONTENT.get());
		if (marker != null && level.getBlockEntity(position) instanceof FFUtilityBlockEntity utility)
			utility.fluidType(marker.type());
	}

	/**
	 * The clone carries the selected fluid as a marker of amount 0; an empty utility clones to the
	 * plain item.
	 */
	@Override
	protected ItemStack getCloneItemStack(LevelReader level, BlockPos position, BlockState state, boolean includeData) {
		// includeData is only passed through; the marker is added whether or not includeData is
		// set.
		var result = super.getCloneItemStack(level, position, state, includeData);
		if (level.getBlockEntity(position) instanceof FFUtilityBlockEntity utility && utility.fluidType() != Fluids.EMPTY)
			result.set(ModDataComponents.FLUID_CONTENT.get(), new FluidStackNTM(utility.fluidType(), 0));
		return result;
	}

	@Override
	public void buildLookOverlay(Level level, BlockPos position, LookOverlay info) {
		// Without a utility entity no overlay is built, not even the title.
		if (!(level.getBlockEntity(position) instanceof FFUtilityBlockEntity utility)) return;
		info.title(getName(), 0x00FF00, 0x004000);
		// The mask keeps the RGB bits of the tint and drops alpha.
		info.row(NTMFluidProperties.getDisplayName(utility.fluidType()), FluidPipeTintData.colorFor(utility.fluidType()) & 0xFFFFFF);
		// The entity adds its own rows after the title and the fluid row.
		utility.addLookInfo(info);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror becomes the rotation it amounts to for this facing and reuses rotate.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
