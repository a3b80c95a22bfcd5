// Stand-in for Minecraft: net.minecraft.world.level.ItemLike, written from the addon's callers.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items, blocks with items). */
public interface ItemLike {
    Item asItem();
}
