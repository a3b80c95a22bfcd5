package com.cytavo.blocks.machine.storage;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.cytavo.blockentity.machine.storage.RackBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server rack: holds up to four crates, one per quadrant of its front face.
 */
public final class RackBlock extends MultiblockCoreBlock implements EntityBlock {

	public RackBlock(BlockBehaviour.Properties props) {
		super(props);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new RackBlockEntity(pos, state);
	}

	/**
	 * Slot of the clicked quadrant: the side half of the face adds 1, the
	 * upper half (1.5 blocks above the core or more) adds 2.
	 */
	public static int slot(Direction facing, BlockPos core, Vec3 hit) {
		// Offset of the hit from the core block's centre
		double x = hit.x - core.getX() - 0.5;
		double z = hit.z - core.getZ() - 0.5;
		// flank is the hit's signed offset along the face. Its sign is flipped per facing so the
		// same side of the rack is always positive.
		double flank = switch (facing) {
			case NORTH -> -x;
			case SOUTH -> x;
			case WEST -> z;
			case EAST -> -z;
			// Up or down facing throws; only horizontal facings map to quadrants.
			default -> throw new IllegalArgumentException("Vertical rack facing");
		};
		// Example: a SOUTH rack hit at centre offset x=0.3, height 1.7. flank 0.3 > 0 gives 1, and
		// 1.7 >= 1.5 gives 2, so slot 3. Slots run 0 to 3. A hit exactly on the centre line counts
		// as side 0.
		return (flank <= 0 ? 0 : 1) + ((hit.y - core.getY()) >= 1.5 ? 2 : 0);
	}

	@Override
	protected InteractionResult useAtCore(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// A bare-hand click passes ItemStack.EMPTY, so both click paths share one method.
		return use(ItemStack.EMPTY, state, level, pos, player, hit);
	}

	@Override
	protected InteractionResult useItemOnAtCore(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return use(stack, state, level, pos, player, hit);
	}

	private InteractionResult use(ItemStack stack, BlockState state, Level level, BlockPos core, Player player, BlockHitResult hit) {
		// The client only reports success; the server does the work. Spectators never change the
		// rack.
		if (level.isClientSide() || player.isSpectator()) return InteractionResult.SUCCESS;
		// The cast assumes the core position always holds a RackBlockEntity.
		var rack = (RackBlockEntity) level.getBlockEntity(core);
		int slot = slot(state.getValue(FACING), core, hit.getLocation());
		// An occupied slot opens its crate unless the player sneaks with an empty hand.
		if (!rack.crate(slot).isEmpty()) {
			if (player.isShiftKeyDown() && stack.isEmpty()) {
				// Sneaking with an empty hand takes the crate back into the inventory
				ItemStack taken = rack.removeCrate(slot);
				player.getInventory().placeItemBackInInventory(taken, Prediction.SERVER_ONLY);
			} else {
				rack.openCrate(player, slot);
			}
		} else {
			// An empty slot takes one item from the held stack, shrinking it only when storeCrate
			// accepts it.
			if (rack.storeCrate(stack, slot)) stack.shrink(1);
		}
		return InteractionResult.SUCCESS;
	}
}
