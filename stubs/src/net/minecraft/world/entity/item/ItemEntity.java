// Stand-in for Minecraft: net.minecraft.world.entity.item.ItemEntity, written from the addon's callers.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
