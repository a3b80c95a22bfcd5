// Stand-in for Minecraft: net.minecraft.nbt.StringTag, written from the addon's callers.
package net.minecraft.nbt;

public class StringTag {
}
