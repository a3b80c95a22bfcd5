// Stand-in for Minecraft: net.minecraft.world.item.BucketItem, written from the addon's callers.
package net.minecraft.world.item;

public class BucketItem {
}
