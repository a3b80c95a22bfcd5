// Stand-in for Minecraft: net.minecraft.nbt.ByteArrayTag, written from the addon's callers.
package net.minecraft.nbt;

public class ByteArrayTag {
}
