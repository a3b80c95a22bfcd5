// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket, written from the addon's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

/** A creative-mode client puts a stack into a slot of its inventory menu. */
public record ServerboundSetCreativeModeSlotPacket(short slotNum, ItemStack itemStack) implements Packet<ServerGamePacketListenerImpl> {
}
