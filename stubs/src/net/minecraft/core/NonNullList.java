// Stand-in for Minecraft: net.minecraft.core.NonNullList, written from the addon's callers.
package net.minecraft.core;

public class NonNullList<T> {
}
