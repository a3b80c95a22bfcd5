// Stand-in for Minecraft: net.minecraft.nbt.Tag, written from the addon's callers.
package net.minecraft.nbt;

public class Tag {
}
