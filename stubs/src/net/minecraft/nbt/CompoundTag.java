// Stand-in for Minecraft: net.minecraft.nbt.CompoundTag, written from the addon's callers.
package net.minecraft.nbt;

public class CompoundTag {
}
