/*
 * A poster-shaped block carrying one fixed character and a LetterSignBlockEntity for its colour.
 * Using a dye on it sets the colour in the block entity and uses up one dye on the server; other
 * items pass.
 */
package com.cytavo.blocks.generic;

import com.hbm.inventory.material.MaterialTagRegistry;
import com.cytavo.blockentity.LetterSignBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * One letter or digit of sign lettering, hung flat against the block behind it and facing away
 * from it, like a poster. Dye recolours the letter.
 */
public final class LetterSignBlock extends CursedPosterBlock implements EntityBlock {
	/**
	 * Cached once, since values() builds a new array on every call.
	 */
	private static final DyeColor[] COLORS = DyeColor.values();
	/**
	 * Fixed per block instance, so each character is its own block.
	 */
	private final String letter;

	/**
	 * @param letter the single character shown, 0 to 9 or A to Z
	 */
	public LetterSignBlock(String letter, BlockBehaviour.Properties properties) {
		super(properties);
		this.letter = letter;
	}

	public String letter() {
		return letter;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Each placed sign gets its own entity, which holds the colour.
		return new LetterSignBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
		// The first dye tag the stack matches decides the colour.
		for (DyeColor color : COLORS) {
			if (stack.is(MaterialTagRegistry.dye(color))) {
				// Only the server recolours and uses up one dye; both sides report SUCCESS.
				if (!level.isClientSide() && level.getBlockEntity(position) instanceof LetterSignBlockEntity sign) {
					sign.color(color);
					stack.consume(1, player);
				}
				// Even without a matching block entity a dye reports SUCCESS, but it is then not
				// used up.
				return InteractionResult.SUCCESS;
			}
		}
		// Non-dye items pass, leaving the interaction to other handlers.
		return InteractionResult.PASS;
	}
}
