// Stand-in for Minecraft: net.minecraft.nbt.LongTag, written from the addon's callers.
package net.minecraft.nbt;

public class LongTag {
}
