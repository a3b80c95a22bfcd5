// Stand-in for Minecraft: net.minecraft.client.multiplayer.MultiPlayerGameMode, written from the addon's callers.
package net.minecraft.client.multiplayer;

import com.hbm.packet.PacketWire;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The client's game mode: a menu button click reaches the server's menu of the player the
 * in-process client speaks for (PacketWire.clientPlayer). Declares handleCreativeModeItemAdd/Drop,
 * which MixinMultiPlayerGameMode hooks.
 */
public class MultiPlayerGameMode {
    /**
     * Does what the game's button-click packet does on the server, here at once in the call: when
     * the client's player has the menu containerId open, not as a spectator, and may still use it,
     * the menu gets clickMenuButton(player, buttonId), and its changes are broadcast when it took
     * the click. Without a client player, nothing happens.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = PacketWire.clientPlayer;
        if (player == null || player.isSpectator()) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(player)) return;
        if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    /**
     * Sends nothing in this stub, and neither does the drop below; the game sends the stack to the
     * server.
     */
    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
    }

    public void handleCreativeModeItemDrop(ItemStack stack) {
    }
}
