// Stand-in for Minecraft: net.minecraft.world.item.ItemInstance, written from the addon's callers.
package net.minecraft.world.item;

/** An item with its components, as loot parameters hand it over; item stacks are. */
public interface ItemInstance {
}
