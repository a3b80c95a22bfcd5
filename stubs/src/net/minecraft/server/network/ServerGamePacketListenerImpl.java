// Stand-in for Minecraft: net.minecraft.server.network.ServerGamePacketListenerImpl, written from the addon's callers.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** A player's connection on the server side; no client process is attached here. */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private boolean clientLoaded;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Sends a packet to the client; there is none, so it goes nowhere. */
    public void send(Packet<?> packet) {
    }

    public boolean hasClientLoaded() {
        return clientLoaded;
    }

    public void handleAcceptPlayerLoad(ServerboundPlayerLoadedPacket packet) {
        clientLoaded = true;
    }

    /** A creative player puts a stack into inventory menu slot 1..45. */
    public void handleSetCreativeModeSlot(ServerboundSetCreativeModeSlotPacket packet) {
        if (!player.isCreative()) return;
        ItemStack stack = packet.itemStack();
        int slot = packet.slotNum();
        // This stub drops an out-of-range slot silently. Minecraft drops the stack into the world
        // when the slot is below 1.
        if (slot >= 1 && slot <= 45 && stack.getCount() <= stack.getMaxStackSize()) {
            player.inventoryMenu.getSlot(slot).set(stack);
            player.inventoryMenu.broadcastChanges();
        }
    }
}
