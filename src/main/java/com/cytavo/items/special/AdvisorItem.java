/*
 * Opens the advisor's menu on the server when the item is used from the main hand. The tooltip
 * always shows the gold description and adds a grey line while the stack's OPEN component is
 * exactly true. On the server, use opens the menu, then calls Advisor.cover, sends the menu its
 * view and plays the activate sound, in that order. The client does none of this and only reports
 * success.
 */
package com.cytavo.items.special;

import com.cytavo.inventory.container.AdvisorMenu;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.sound.CursedSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The Survival Advisor. Used from the main hand it opens its history menu, bound to that stack,
 * and marks the stack open until the menu closes. Carrying it anywhere in the inventory is what
 * makes the per-tick hazard scan in {@link Advisor} raise alerts.
 */
public final class AdvisorItem extends Item {
	public AdvisorItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// The menu binds the main-hand stack, so an off-hand advisor does nothing.
		if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
		// Clients and spectators skip the menu entirely but still fall through to SUCCESS below.
		if (player instanceof ServerPlayer server && !server.isSpectator()) {
			// The menu title is this item's getName for the stack in the hand that was used.
			server.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) -> new AdvisorMenu(id, inventory, true),
					getName(player.getItemInHand(hand))));
			// Marked only once the menu is open, so a refused menu leaves the stack closed.
			if (server.containerMenu instanceof AdvisorMenu menu) {
				Advisor.cover(server, true);
				// The view is sent only after cover has run, so it is built after the stack was
				// marked.
				menu.sendView(server);
				// A null player excludes no one, so the user and everyone nearby hear the sound.
				level.playSound(null, player.blockPosition(), CursedSounds.ACTIVATE.get(), SoundSource.PLAYERS, 1F, 1F);
			}
		}
		// SUCCESS is returned on both sides and for spectators, even when no menu was opened.
		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
		lines.accept(Component.translatable("desc.cytavo.advisor").withStyle(ChatFormatting.GOLD));
		// Boolean.TRUE.equals treats a missing component (null) as not open.
		if (Boolean.TRUE.equals(stack.get(CursedDataComponents.OPEN.get())))
			lines.accept(Component.translatable("desc.cytavo.advisor.open").withStyle(ChatFormatting.GRAY));
	}
}
