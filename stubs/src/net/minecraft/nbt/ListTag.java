// Stand-in for Minecraft: net.minecraft.nbt.ListTag, written from the addon's callers.
package net.minecraft.nbt;

public class ListTag {
}
