// Stand-in for Minecraft: net.minecraft.world.item.ItemInstance, written from the addon's callers.
package net.minecraft.world.item;

public class ItemInstance {
}
