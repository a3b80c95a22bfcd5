// Stand-in for Minecraft: net.minecraft.world.entity.ItemOwner, written from the addon's callers.
package net.minecraft.world.entity;

/** Something that holds an item being shown (a living entity, for the client's item models). */
public interface ItemOwner {
}
