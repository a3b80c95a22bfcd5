// Stand-in for Minecraft: net.minecraft.client.multiplayer.MultiPlayerGameMode, written from the addon's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.ItemStack;

/** Declares handleCreativeModeItemAdd/Drop, which MixinMultiPlayerGameMode hooks. */
public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
    }

    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
    }

    public void handleCreativeModeItemDrop(ItemStack stack) {
    }
}
