// Stand-in for Minecraft: net.minecraft.world.level.ItemLike, written from the addon's callers.
package net.minecraft.world.level;

public class ItemLike {
}
