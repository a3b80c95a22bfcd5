// Stand-in for Minecraft: net.minecraft.nbt.DoubleTag, written from the addon's callers.
package net.minecraft.nbt;

public class DoubleTag {
}
