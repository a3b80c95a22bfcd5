/*
 * Defines the antimatter duct block. Node handling, fluid contact, debug text and the overlay go
 * through AmatDuctOperations, while visual connection checks the neighbor's block and its fluid
 * contact. Shapes come from two 64-entry tables built once at class load and indexed by a six-bit
 * mask of the connection properties in Direction ordinal order. The collision table must be built
 * before the outline table, because each outline is the bounding box of the matching collision
 * shape.
 */
package com.cytavo.blocks.network;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.network.FluidDuctBlock;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.interfaces.LookOverlay;
import com.hbm.uninos.graph.PhysicalGraph;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.network.AmatDuctBlockEntity;
import com.cytavo.blockentity.network.AmatDuctOperations;
import com.cytavo.blockentity.network.AmatGraph;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The antimatter duct, a pipe with one shape per combination of connected sides.
 */
public final class AmatPipeBlock extends FluidPipeBlock implements TickingEntityBlock {
	private static final VoxelShape[] COLLISION = collisions();
	/**
	 * Static fields initialize top to bottom, so COLLISION is already filled when outlines() reads
	 * it.
	 */
	private static final VoxelShape[] OUTLINE = outlines();

	public AmatPipeBlock(BlockBehaviour.Properties properties) { super(properties); }

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new AmatDuctBlockEntity(pos, state);
	}

	@Override
	protected void createNodes(ServerLevel level, BlockPos pos, BlockState state) {
		AmatDuctOperations.create(level, pos);
	}

	@Override
	protected void destroyNodes(ServerLevel level, BlockPos pos) {
		AmatDuctOperations.destroy(level, pos);
	}

	@Override
	public boolean hasFluidContact(Level level, BlockPos pos, BlockState state, Direction side, Fluid fluid) {
		return AmatDuctOperations.contact(level, pos, side, fluid);
	}

	/**
	 * Among duct blocks, only charged ones connect visually; anything else connects when it
	 * has fluid contact on the facing side.
	 */
	@Override
	protected boolean connectsVisually(LevelReader level, BlockPos neighbor, Direction side, Fluid fluid) {
		if (level instanceof Level world) {
			// When the state comes back null the duct check is skipped and fluid contact alone
			// decides.
			var other = ChunkUtil.blockStateIfLoaded(world, neighbor);
			if (other != null && other.getBlock() instanceof FluidDuctBlock
					&& !AmatGraph.isCharged(other.getBlock()))
				return false;
			// The neighbor is asked about its own face, which points back at this pipe, hence the
			// opposite side.
			return PhysicalGraph.fluidContact(level, neighbor, side.getOpposite(), fluid);
		}
		// A reader that is not a Level never connects visually.
		return false;
	}

	// Bit i is the connection toward the side with ordinal i
	public static int mask(BlockState state) {
		// For example, with only DOWN (ordinal 0) and EAST (ordinal 5) connected, the mask is 1 |
		// 32 = 33, which stays within the 64-entry tables.
		int mask = 0;
		for (Direction side : Direction.VALUES) {
			if (state.getValue(propertyFor(side)))
				mask |= 1 << side.ordinal();
		}
		return mask;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return OUTLINE[mask(state)];
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return COLLISION[mask(state)];
	}

	private static boolean oneAxis(int mask, Direction a, Direction b) {
		// True when at least one bit is set and none lie outside a and b; for WEST (4) and EAST
		// (5), masks 16, 32 and 48 pass, while 0 and 17 fail.
		return mask != 0 && (mask & ~(1 << a.ordinal() | 1 << b.ordinal())) == 0;
	}

	private static VoxelShape[] collisions() {
		VoxelShape[] arm = new VoxelShape[6];
		// Each arm runs from the 6-pixel core to one face and is stored at its side's ordinal, so
		// a mask bit indexes it directly.
		arm[Direction.DOWN.ordinal()] = box(5, 0, 5, 11, 5, 11);
		arm[Direction.UP.ordinal()] = box(5, 11, 5, 11, 16, 11);
		arm[Direction.NORTH.ordinal()] = box(5, 5, 0, 11, 11, 5);
		arm[Direction.SOUTH.ordinal()] = box(5, 5, 11, 11, 11, 16);
		arm[Direction.WEST.ordinal()] = box(0, 5, 5, 5, 11, 11);
		arm[Direction.EAST.ordinal()] = box(11, 5, 5, 16, 11, 11);
		VoxelShape core = box(5, 5, 5, 11, 11, 11);

		// A straight run is one wider box, not a core plus two sleeves
		final VoxelShape[] result = new VoxelShape[64];
		for (int mask = 0; mask < 64; mask++) {
			// The three checks cannot overlap, since a mask inside one pair has no bits in
			// another; a single connection such as mask 16 also gets the full-length box.
			if (oneAxis(mask, Direction.WEST, Direction.EAST)) result[mask] = box(0, 5, 5, 16, 11, 11);
			else if (oneAxis(mask, Direction.DOWN, Direction.UP)) result[mask] = box(5, 0, 5, 11, 16, 11);
			else if (oneAxis(mask, Direction.NORTH, Direction.SOUTH)) result[mask] = box(5, 5, 0, 11, 11, 16);
			else {
				// An unconnected pipe gets all six arms
				VoxelShape shape = mask == 0 ? Shapes.empty() : core;
				for (int side = 0; side < 6; side++) {
					if (mask == 0 || (mask & (1 << side)) != 0) shape = Shapes.or(shape, arm[side]);
				}
				result[mask] = shape;
			}
		}
		return result;
	}

	private static VoxelShape[] outlines() {
		// The bounding box of the collision shape; an unconnected pipe outlines the full block
		final VoxelShape[] result = new VoxelShape[64];
		// For example, mask 3 (DOWN and UP) has collision box 5,0,5 to 11,16,11 and the same
		// outline, while mask 5 (DOWN and NORTH) outlines 5,0,0 to 11,11,11, enclosing both arms.
		for (int mask = 0; mask < 64; mask++)
			result[mask] = mask == 0 ? Shapes.block() : Shapes.create(COLLISION[mask].bounds());
		return result;
	}

	@Override
	public @Nullable List<Component> getDebugInfo(Level level, BlockPos pos) {
		return AmatDuctOperations.debug(level, pos);
	}

	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		super.buildLookOverlay(level, pos, info);
		AmatDuctOperations.overlay(level, pos, info);
	}
}
