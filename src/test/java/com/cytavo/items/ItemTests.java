/*
 * Builds server players for the item tests. Each player is centred on a block, added to the level,
 * then emptied of what joining gave it. For holding, the stack goes into the main hand after the
 * clearing, so the clearing cannot remove it.
 */
package com.cytavo.items;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Players for the item tests, at x 50000-59999. */
public final class ItemTests {
	private ItemTests() {}

	/** A fresh player standing at the block's top centre, added to the level (it joins: the advisor gift lands in its inventory). */
	public static ServerPlayer player(ServerLevel level, String name, BlockPos feet) {
		ServerPlayer player = new ServerPlayer(level, name);
		player.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0F, 0F);
		level.addFreshEntity(player);
		// This must come after addFreshEntity, because joining is what fills the inventory.
		player.getInventory().clearContent();
		return player;
	}

	public static ServerPlayer holding(ServerLevel level, String name, BlockPos feet, ItemStack stack) {
		ServerPlayer player = player(level, name, feet);
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		return player;
	}
}
