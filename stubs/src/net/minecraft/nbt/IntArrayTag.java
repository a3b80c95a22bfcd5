// Stand-in for Minecraft: net.minecraft.nbt.IntArrayTag, written from the addon's callers.
package net.minecraft.nbt;

public class IntArrayTag {
}
