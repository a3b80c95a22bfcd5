// Stand-in for Minecraft: net.minecraft.world.item.component.ItemContainerContents, written from the addon's callers.
package net.minecraft.world.item.component;

public class ItemContainerContents {
}
