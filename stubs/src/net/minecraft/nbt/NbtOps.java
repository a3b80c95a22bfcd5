// Stand-in for Minecraft: net.minecraft.nbt.NbtOps, written from the addon's callers.
package net.minecraft.nbt;

public class NbtOps {
}
