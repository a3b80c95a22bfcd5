// Stand-in for Minecraft: net.minecraft.nbt.FloatTag, written from the addon's callers.
package net.minecraft.nbt;

public class FloatTag {
}
