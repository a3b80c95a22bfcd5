// Stand-in for Minecraft: net.minecraft.nbt.ByteTag, written from the addon's callers.
package net.minecraft.nbt;

public class ByteTag {
}
