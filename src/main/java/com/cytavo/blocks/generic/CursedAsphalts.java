package com.cytavo.blocks.generic;

import com.cytavo.blocks.CursedBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class CursedAsphalts {
    private CursedAsphalts() {}

    public static void register() {}

	/**
	 * Paints a line onto asphalt with white dye: the main hand adds the edge
	 * line on the struck side, the off hand a line along the struck axis.
	 */
	public static InteractionResult paint(ItemStack stack, BlockState state, Level level, BlockPos pos, InteractionHand hand, BlockHitResult hit) {
		// Only white dye paints; anything else passes.
		if (!(stack.getItem() instanceof DyeItem) || stack.get(DataComponents.DYE) != DyeColor.WHITE)
			return InteractionResult.PASS;
		// A block that is already painted keeps its lines. Any other block starts with none.
		int mask = state.getBlock() instanceof PaintedAsphaltBlock
				? state.getValue(PaintedAsphaltBlock.PATTERN).mask()
				: 0;
		// Hit offsets from the block centre. A tie between |x| and |z| counts as the z side.
		double x = hit.getLocation().x - pos.getX() - 0.5;
		double z = hit.getLocation().z - pos.getZ() - 0.5;
		// which side of the block was struck decides the line direction
		boolean xAxis = Math.abs(x) > Math.abs(z);
		if (hand == InteractionHand.OFF_HAND) {
			// Bits as in AsphaltPattern: 32 and 16 are the x and z lines, 1 and 2 east and west, 8
			// and 4 north and south. A bit is always set, so fromMask never sees 0. Painting an
			// existing line leaves the mask unchanged.
			mask |= xAxis ? 32 : 16;
		} else if (xAxis) {
			mask |= x > 0 ? 1 : 2;
		} else {
			mask |= z < 0 ? 8 : 4;
		}
		// Only the server changes the block, but both sides report success.
		if (!level.isClientSide())
			level.setBlock(pos,
					((PaintedAsphaltBlock) CursedBlocks.ASPHALT_LINED.get()).defaultBlockState()
							.setValue(PaintedAsphaltBlock.PATTERN,AsphaltPattern.fromMask(mask)),
					Block.UPDATE_ALL
			);
		return InteractionResult.SUCCESS;
	}
}
