/*
 * On use, opens ElevatorRadioMenu for a server-side, non-spectator player and passes along the
 * hand the item was used with. The menu title is the translatable key item.cytavo.ev_radio. The
 * use call reports SUCCESS whether or not a menu was opened.
 */
package com.cytavo.items.machine;

import com.cytavo.inventory.container.ElevatorRadioMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/// Item that opens the elevator radio menu.
public final class ElevatorRadioItem extends Item {
    public ElevatorRadioItem(Item.Properties properties) {
        super(properties);
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server's ServerPlayer instance opens the menu, so a client-side call skips
        // straight to the return; spectators are skipped too.
        if (player instanceof ServerPlayer serverPlayer && !player.isSpectator()) {
            serverPlayer.openMenu(new MenuProvider() {
                @Override public Component getDisplayName() {
                    return Component.translatable("item.cytavo.ev_radio");
                }

                @Override
                public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
                    // The hand comes from the enclosing use call and is captured by the anonymous
                    // provider.
                    return new ElevatorRadioMenu(id, inventory, hand);
                }
            });
        }
        // Returned on both sides and for spectators too, even though no menu opened for them.
        return InteractionResult.SUCCESS;
    }
}
