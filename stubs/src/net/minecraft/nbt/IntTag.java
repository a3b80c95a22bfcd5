// Stand-in for Minecraft: net.minecraft.nbt.IntTag, written from the addon's callers.
package net.minecraft.nbt;

public class IntTag {
}
