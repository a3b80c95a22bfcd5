/*
 * Lets a player place a single item into this MSR block's display slot and take it out again with
 * a screwdriver, with the item held by its MSRArbitraryBlockEntity. Right-clicking with an item
 * the entity accepts fills an empty slot, and a screwdriver on a filled slot empties it into the
 * player's inventory. State changes and sounds happen on the server, while both sides report
 * success so the hand interaction resolves on the client as well.
 */
package com.cytavo.blocks.machine.lftr;

import com.hbm.blocks.SectionGeometryProvider;
import com.hbm.interfaces.ToolInteractionHandler;
import com.hbm.interfaces.ToolType;
import com.hbm.sound.ModSounds;
import com.cytavo.blockentity.machine.lftr.MSRArbitraryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class MSRArbitraryBlock extends MSRBlock implements ToolInteractionHandler, SectionGeometryProvider {
	public MSRArbitraryBlock(Properties properties) {
		super(properties);
	}

	@Override public boolean contextualGeometry() { return true; }

	@Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new MSRArbitraryBlockEntity(position, state);
	}

	@Override protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos position,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Items the entity does not accept, and any click while the slot is already filled, pass
		// so the item's own use can still run.
		if (!MSRArbitraryBlockEntity.canDisplay(held))
			return InteractionResult.PASS;
		MSRArbitraryBlockEntity entity = (MSRArbitraryBlockEntity) level.getBlockEntity(position);
		if (!entity.display().isEmpty())
			return InteractionResult.PASS;
		if (!level.isClientSide()) {
			// Only one item is stored, so a held stack of 16 drops to 15, unless the player has
			// infinite materials.
			entity.display(held.copyWithCount(1));
			if (!player.hasInfiniteMaterials())
				held.shrink(1);
			level.playSound(null, position, ModSounds.UPGRADE_PLUG.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
		}
		return InteractionResult.SUCCESS;
	}

	@Override public boolean onToolUse(Level level, Player player, BlockPos position, @Nullable Direction side,
			Vec3 hit, ToolType tool) {
		if (tool != ToolType.SCREWDRIVER)
			return false;
		MSRArbitraryBlockEntity entity = (MSRArbitraryBlockEntity) level.getBlockEntity(position);
		if (entity.display().isEmpty())
			return false;
		if (!level.isClientSide()) {
			// The stack is read before the slot is cleared, so the stack handed to the inventory
			// is the one that was on display.
			ItemStack returned = entity.display();
			entity.display(ItemStack.EMPTY);
			player.getInventory().placeItemBackInInventory(returned, Prediction.SERVER_ONLY);
			level.playSound(null, position, ModSounds.LOCK_HANG.get(), SoundSource.BLOCKS, 0.85f, 1.0f);
			level.playSound(null, position, ModSounds.PIPE_PLACED.get(), SoundSource.BLOCKS, 0.65f, 0.8f);
		}
		return true;
	}
}
