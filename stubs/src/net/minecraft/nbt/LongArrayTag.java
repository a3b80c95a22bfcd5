// Stand-in for Minecraft: net.minecraft.nbt.LongArrayTag, written from the addon's callers.
package net.minecraft.nbt;

public class LongArrayTag {
}
