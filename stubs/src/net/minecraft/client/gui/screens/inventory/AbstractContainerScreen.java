// Stand-in for Minecraft: net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, written from the addon's callers.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
