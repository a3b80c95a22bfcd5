/*
 * Decides per click whether to extend an existing railing in place or to act as an ordinary block
 * item. useOn first requires that the clicked block is the very railing block this item places.
 * Only then does it measure the hit offsets and, on the server, ask the block to add an arm. When
 * the block refuses, it falls back to normal placement.
 */
package com.cytavo.items.special;

import com.cytavo.blocks.generic.CatwalkRailingBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Used on a placed railing, the item adds the arm on the side nearest the hit point and is used
 * up; anywhere else it places a new railing.
 */
public final class CatwalkRailingItem extends BlockItem {
	public CatwalkRailingItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		// It places normally if the item's block is not a CatwalkRailingBlock, or if the clicked
		// block is something else.
		if (!(getBlock() instanceof CatwalkRailingBlock railing) || !level.getBlockState(pos).is(railing))
			return super.useOn(context);
		// The hit offsets within the block pick the arm; an arm that already exists leaves the
		// click to normal placement against the railing's face.
		Vec3 hit = context.getClickLocation();
		// The offsets are the hit point minus the block's corner, for example hit x 10.75 on block
		// x 10 gives hitX 0.75; the hit height is never used.
		float hitX = (float)(hit.x - pos.getX());
		float hitZ = (float)(hit.z - pos.getZ());
		// The client only predicts; the server decides and falls back to placement itself.
		if (level.isClientSide())
			return InteractionResult.SUCCESS;
		if (!railing.tryAddRailing(level, pos, hitX, hitZ))
			return super.useOn(context);
		Player player = context.getPlayer();
		// One item is taken from the stack in hand; the player is passed to consume along with the
		// count.
		context.getItemInHand().consume(1, player);
		var sound = railing.defaultBlockState().getSoundType();
		// The railing's default place sound plays at pitch 0.8 with no excluded player, so the
		// user hears it too.
		level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, 1F, 0.8F);
		return InteractionResult.SUCCESS;
	}
}
